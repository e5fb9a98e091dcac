/*
 * Part of the Oracle database stand-in (stands in for the Java virtual machine inside an Oracle
 * database): CREATE [OR REPLACE] AND COMPILE JAVA SOURCE NAMED "name" AS <source> compiles the
 * source with the JDK's compiler into a folder beside the database's files, where call specs
 * find its classes; DROP JAVA SOURCE removes it. Compile errors leave the source INVALID with
 * its messages in user_errors.
 */
package oracle.jdbc.driver;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import oracle.jdbc.driver.SqlLexer.Token;

final class JavaSources
{
  private static final Pattern s_package = Pattern.compile("\\bpackage\\s+([\\w.]+)\\s*;");
  private static final Pattern s_class = Pattern.compile("\\bpublic\\s+(?:(?:final|abstract)\\s+)*class\\s+(\\w+)");

  /** Class loaders over each database's compiled classes, with the time they were made. */
  private static final Map<String, Object[]> s_loaders = new HashMap<String, Object[]>();

  private JavaSources()
  {
  }

  static boolean isJavaSource(List<Token> tokens)
  {
    for (int i = 1; i + 1 < tokens.size() && i < 8; i++) {
      if (tokens.get(i).is("JAVA") && tokens.get(i + 1).is("SOURCE")) {
        return true;
      }
    }
    return false;
  }

  private static File classes(StandinConnection session)
  {
    return new File(OracleDriver.folder(), session.database() + ".java");
  }

  static void create(StandinConnection session, String sql, List<Token> tokens) throws SQLException
  {
    int i = 0;
    while (!tokens.get(i).is("NAMED")) {
      i++;
    }
    String name = tokens.get(i + 1).name();
    String source = sql.substring(tokens.get(i + 3).start).trim();
    Matcher cls = s_class.matcher(source);
    if (!cls.find()) {
      throw OracleErrors.error(29536, "badly formed source: no public class in " + name);
    }
    Matcher pkg = s_package.matcher(source);
    String path = (pkg.find() ? pkg.group(1).replace('.', File.separatorChar) + File.separator : "") + cls.group(1);
    File dir = classes(session);
    File file = new File(new File(dir, "src"), path + ".java");
    file.getParentFile().mkdirs();
    StringWriter messages = new StringWriter();
    int status;
    try {
      Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
      JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
      if (compiler == null) {
        throw OracleErrors.error(29532, "no Java compiler in this runtime");
      }
      status = compiler.getTask(messages, null, null,
                                Arrays.asList("-d", dir.getPath(), "-classpath", System.getProperty("java.class.path")),
                                null, compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8)
                                        .getJavaFileObjects(file)).call().booleanValue() ? 0 : 1;
    } catch (java.io.IOException except) {
      throw OracleErrors.error(29532, "cannot write the source of " + name, except);
    }
    String owner = session.currentSchema();
    SqlTranslator.update(session, "merge into sys.standin_plsql(owner, object_name, object_type, status, source, "
                                  + "last_ddl_time) key(owner, object_name, object_type) "
                                  + "values(?, ?, 'JAVA SOURCE', ?, ?, current_timestamp)", owner, name,
                         status == 0 ? "VALID" : "INVALID", source);
    SqlTranslator.update(session, "delete from sys.standin_errors where owner = ? and name = ? and type = 'JAVA SOURCE'",
                         owner, name);
    synchronized (s_loaders) {
      s_loaders.remove(dir.getPath());
    }
    CallSpecs.s_version++;
    if (status != 0) {
      SqlTranslator.update(session, "insert into sys.standin_errors(owner, name, type, sequence, line, position, text) "
                                    + "values(?, ?, 'JAVA SOURCE', 1, 1, 1, ?)", owner, name, messages.toString());
      session.engine().commit();
      throw OracleErrors.error(24344, "success with compilation error");
    }
    session.engine().commit();
  }

  static void drop(StandinConnection session, List<Token> tokens) throws SQLException
  {
    String name = tokens.get(3).name();
    // Unlike Oracle, which drops the classes compiled from a source together with it, this stub
    // deletes only the dictionary row, so the compiled classes stay in the folder and loader()
    // still finds them.
    int rows = SqlTranslator.update(session, "delete from sys.standin_plsql where owner = ? and object_name = ? "
                                             + "and object_type = 'JAVA SOURCE'", session.currentSchema(), name);
    if (rows == 0) {
      throw OracleErrors.error(29501, "invalid or missing Java source, class, or resource name");
    }
    session.engine().commit();
  }

  /** The loader for call specs: the class path first (its parent), then the database's compiled sources. */
  static ClassLoader loader(StandinConnection session, ClassLoader parent)
  {
    File dir = session == null ? null : classes(session);
    if (dir == null || !dir.isDirectory()) {
      return parent;
    }
    synchronized (s_loaders) {
      Object[] entry = s_loaders.get(dir.getPath());
      if (entry == null || ((Long)entry[1]).longValue() < newest(dir)) {
        try {
          entry = new Object[] { new URLClassLoader(new URL[] { dir.toURI().toURL() }, parent),
                                 Long.valueOf(newest(dir)) };
        } catch (java.net.MalformedURLException except) {
          return parent;
        }
        s_loaders.put(dir.getPath(), entry);
      }
      return (ClassLoader)entry[0];
    }
  }

  private static long newest(File dir)
  {
    long newest = dir.lastModified();
    File[] files = dir.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      newest = Math.max(newest, files[i].isDirectory() ? newest(files[i]) : files[i].lastModified());
    }
    return newest;
  }
}
