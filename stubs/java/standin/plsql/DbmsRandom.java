/*
 * Stand-in for the database's DBMS_RANDOM package (registered in plsql-packages.properties):
 * initialize seeds the session's generator, terminate releases it.
 */
package standin.plsql;

import java.util.Random;

public final class DbmsRandom
{
  private static final ThreadLocal<Random> s_generator = new ThreadLocal<Random>();

  private DbmsRandom()
  {
  }

  public static void initialize(int val)
  {
    s_generator.set(new Random(val));
  }

  public static void terminate()
  {
    s_generator.remove();
  }
}
