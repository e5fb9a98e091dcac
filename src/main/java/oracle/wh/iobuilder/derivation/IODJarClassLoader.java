/*
 * Loads classes for one JAR file. It first tries the normal delegation chain, then the caller's
 * own loader, then the system loader, and only if all three fail does it define the class from the
 * JAR's bytes. Classes defined from the JAR are cached by name, so a later lookup reuses them
 * instead of defining them again.
 */
package oracle.wh.iobuilder.derivation;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Class Loader for loading classes from .JAR files. 
 */
public class IODJarClassLoader extends ClassLoader {
    String m_host = null;
    int m_port = 0;
    JarFile m_jf = null;
    Hashtable m_cache = new Hashtable();

    public IODJarClassLoader(JarFile jf) {
        m_jf = jf;
    }
    
    /**
     * Each fallback catches ClassNotFoundException and moves to the next. c ends up null only when
     * all three fail, and only then is the JAR consulted.
     */
    protected Class findClass(String name) throws ClassNotFoundException{
        Class c;
        try {
            c = super.findClass(name);
        }
        catch(ClassNotFoundException cnfe) {
            try {
                c = Class.forName(name);
            }
            catch(ClassNotFoundException cnfe2) {
                try {
                    c = getSystemClassLoader().loadClass(name);
                }
                catch (ClassNotFoundException cnfe3) {
                    c = null;
                }
            }
        }
        if (c != null) return c;
        // try and load from jar file
        c = (Class)m_cache.get(name); 
        if (c == null) {
            // A null result means there is no matching entry or the read failed; this method then
            // throws ClassNotFoundException.
            byte b[] = loadClassData(name);
            if (b == null) throw new ClassNotFoundException(name); 
            c = defineClass(name, b, 0, b.length);
            m_cache.put(name, c);
        }
        return c;
    }
    
    private byte[] loadClassData(String name){
        byte b[] = null;
        int count,next,pos;
        // Turns a binary class name into its entry path, e.g. com.x.Foo becomes com/x/Foo.class.
        StringBuffer fileName = new StringBuffer(name);
        
        try {
            for (pos = 0; pos < fileName.length(); pos++) {
                if (fileName.charAt(pos) == '.') fileName.setCharAt(pos,'/');
            }
            fileName = fileName.append(".class"); 
            
            JarEntry je = m_jf.getJarEntry(fileName.toString());
            if (je == null) return null;
            // The buffer is sized from the entry's recorded size. The loop repeats because a
            // single read may return fewer bytes than requested.
            b = new byte[(int) je.getSize()];
            InputStream is = m_jf.getInputStream(je);
            next = 0;
            while (next >=0 && next < je.getSize()) {
                count = is.read(b,next,b.length - next);
                next += count;
            }
            is.close();
        }            
        catch(Exception e){
            // Any exception while locating or reading the entry makes the method return null.
            b = null;
        }
        return b;
    }
    
}
