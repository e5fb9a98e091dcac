/*
 * The runtime repository's service control package and its service_available procedure, run
 * inside the database through the call specs of the repository install script. Values are
 * encrypted with AES under a key derived from the key text, and handed out as hex strings.
 */
package oracle.wh.runtime.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ServiceControl
{
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final int    IV_LENGTH = 16;
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();
  private static final SecureRandom s_random = new SecureRandom();

  /**
   * Encrypt a value under the key, as hex text: the random initialisation vector followed by the
   * cipher text. A null value stays null.
   */
  public static String encrypt_to_hex(String value, String key) throws SQLException
  {
    if (value == null)
      return null;
    try
    {
      byte[] iv = new byte[IV_LENGTH];
      s_random.nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
      byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
      byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
      System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
      return toHex(result);
    }
    catch (GeneralSecurityException e)
    {
      throw new SQLException("encryption failed: " + e.getMessage());
    }
  }

  /**
   * Decrypt hex text made by encrypt_to_hex under the same key. A null value stays null; a wrong
   * key or damaged text fails.
   */
  public static String decrypt_from_hex(String value, String key) throws SQLException
  {
    if (value == null)
      return null;
    try
    {
      byte[] bytes = fromHex(value);
      if (bytes.length <= IV_LENGTH)
        throw new SQLException("invalid encrypted value");
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(bytes, 0, IV_LENGTH));
      byte[] clear = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
      return new String(clear, StandardCharsets.UTF_8);
    }
    catch (GeneralSecurityException | IllegalArgumentException e)
    {
      throw new SQLException("decryption failed: " + e.getMessage());
    }
  }

  /**
   * Reset the service state after the repository changed: the service node (all nodes for 0)
   * is marked not available until its service starts again.
   */
  public static void reset_repository(long nodeId) throws SQLException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    PreparedStatement stmt = conn.prepareStatement(
      "update wb_rt_service_nodes set is_available = 0 where node_id = ? or ? = 0");
    try
    {
      stmt.setLong(1, nodeId);
      stmt.setLong(2, nodeId);
      stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * Set the flag to 1 when the service node of the current instance is available, else 0.
   */
  public static void service_available(int[] available) throws SQLException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    PreparedStatement stmt = conn.prepareStatement(
      "select count(*) from wb_rt_service_nodes n, v$instance i " +
      "where n.instance_number = i.instance_number and n.is_available = 1");
    try
    {
      ResultSet rset = stmt.executeQuery();
      try
      {
        rset.next();
        available[0] = rset.getInt(1) > 0 ? 1 : 0;
      }
      finally
      {
        rset.close();
      }
    }
    finally
    {
      stmt.close();
    }
  }

  private static SecretKeySpec secretKey(String key) throws GeneralSecurityException
  {
    if (key == null)
      throw new GeneralSecurityException("no key");
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    return new SecretKeySpec(digest, 0, 16, "AES");
  }

  private static String toHex(byte[] bytes)
  {
    char[] result = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++)
    {
      result[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
      result[2 * i + 1] = HEX[bytes[i] & 0xF];
    }
    return new String(result);
  }

  private static byte[] fromHex(String hex)
  {
    if (hex.length() % 2 != 0)
      throw new IllegalArgumentException("odd length");
    byte[] result = new byte[hex.length() / 2];
    for (int i = 0; i < result.length; i++)
    {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0)
        throw new IllegalArgumentException("not hex");
      result[i] = (byte)((high << 4) | low);
    }
    return result;
  }
}
