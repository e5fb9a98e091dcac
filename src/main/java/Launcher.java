/*
 * Starts a program of the installation: Launcher <class path list> <main class> [arguments].
 * The list is a file in the launcher's own folder (owb/bin/admin of the installation), one entry a
 * line, relative to the installation; an entry ending in "*" stands for the jars of its folder.
 */
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Launcher
{
  public static void main(String[] args) throws Exception
  {
    File admin = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                   .getParentFile();
    File home = admin.getParentFile().getParentFile().getParentFile();
    List urls = new ArrayList();
    for (String entry : Files.readAllLines(new File(admin, args[0]).toPath()))
    {
      entry = entry.trim();
      if (entry.length() == 0)
        continue;
      if (entry.endsWith("*"))
      {
        File[] jars = new File(home, entry.substring(0, entry.length() - 1)).listFiles();
        for (int i = 0; jars != null && i < jars.length; i++)
          if (jars[i].getName().endsWith(".jar"))
            urls.add(jars[i].toURI().toURL());
      }
      else
        urls.add(new File(home, entry).toURI().toURL());
    }
    ClassLoader loader = new URLClassLoader((URL[]) urls.toArray(new URL[0]));
    Thread.currentThread().setContextClassLoader(loader);
    Method main = Class.forName(args[1], true, loader).getMethod("main", String[].class);
    main.invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
  }
}
