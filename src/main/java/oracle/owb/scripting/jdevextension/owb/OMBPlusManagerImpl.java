/*
 * Assembles the command line that starts OMB+ as a separate Java process and returns it as an
 * ordered argument array. The JVM settings come first, then the classpath, then the positional
 * arguments that follow the Launcher class, so the order in which items are added is the order the
 * process receives them.
 */
package oracle.owb.scripting.jdevextension.owb;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the command line used to run OMB+.
 */
public class OMBPlusManagerImpl implements OMBPlusManager {


	/**
	 * Returns parameters needed for the initialization of the process that will
	 * run OMB+.<br>
	 * java -Xms64M -Xmx384M -DOWB_HOME=... -DIAS_HOME=... -DOEM_HOME=...
	 * -DORA_HOME=... -DJDK_HOME=... -classpath ..\admin;..\admin\launcher.jar
	 * Launcher owb.classpath oracle.owb.scripting.OMBShell [tcl_file_name]
	 * 
	 * @param platform
	 *            platform of the work environment
	 * @param jdevHomeDir
	 *            JDeveloper home directory
	 * @param owbInstallationDir
	 *            OWB installation directory
	 * @param tclFile
	 *            The name of the OMB Script File to be run
	 * @param javaExe
	 *            path of the java executable
	 * @return parameters for running the OMB+ program
	 */
	public String[] getOMBPlusProcessParameters(int platform,
			String jdevHomeDir, String owbInstallationDir, String tclFile,
			String javaExe) {
		// Items are collected in insertion order and copied into a String array at the end.
		ArrayList prms = new ArrayList();

		String jdk = null;
		String jdk_home = null;
		// Any platform value other than 0 or 1 leaves the separator empty.
		String class_path_sep = "";
		// 0: Windows-style path separator, 1: Unix-style path separator
		if (platform == 0)
			class_path_sep = ";";
		else if (platform == 1)
			class_path_sep = ":";

		prms.add(javaExe);
		prms.add("-Xms64M");
		prms.add("-Xmx384M");
		prms.add("-DOWB_HOME=" + owbInstallationDir);
		prms.add("-DIAS_HOME=" + owbInstallationDir);		
		prms.add("-DOEM_HOME=" + owbInstallationDir);
		prms.add("-DORA_HOME=" + owbInstallationDir);
		// The JDK home is two directory levels above the executable, so javaExe must have a
		// grandparent path. For example, /opt/jdk/bin/java gives /opt/jdk.
		prms.add("-DJDK_HOME=" + new File(javaExe).getParentFile().getParent());
		prms.add("-classpath");
		// These two classpath entries are relative, so they resolve against the working directory
		// of the started process. They use File.separator from the current JVM, not from the
		// platform argument.
		prms
				.add(".." + File.separator + "admin" + class_path_sep + ".."
						+ File.separator + "admin" + File.separator
						+ "launcher.jar");
		prms.add("Launcher");
		prms.add("owb.classpath");
		prms.add("oracle.owb.scripting.OMBShell");
		// tclFile is passed through unchanged as the last argument.
		prms.add(tclFile);
		return (String[]) prms.toArray(new String[0]);
	}
}
