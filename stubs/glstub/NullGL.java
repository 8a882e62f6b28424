package glstub;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

// Stand-in for the device's OpenGL ES driver: every call does nothing and answers zero, false or null.
public final class NullGL {
    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, m, args) -> {
                    // args are ignored, so arrays glGetIntegerv would fill stay unwritten.
                    Class<?> t = m.getReturnType();
                    return t.isPrimitive() && t != void.class ? Array.get(Array.newInstance(t, 1), 0) : null;
                });
    }
}
