/*
 * Starts OMB+ from the IDE: gives the command line of the process that runs it.
 */
package oracle.owb.scripting.jdevextension.owb;

public interface OMBPlusManager
{
	/**
	 * @param platform 0 for Windows, 1 for Unix
	 */
	String[] getOMBPlusProcessParameters(int platform, String jdevHomeDir,
			String owbInstallationDir, String tclFile, String javaExe);
}
