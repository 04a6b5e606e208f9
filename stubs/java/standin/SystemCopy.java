/*
 * Part of the stand-in servers: Robolectric loads a class once per sandbox class loader, so each
 * server keeps its one running instance in the copy of its class that the system class loader
 * holds, and every other copy hands its calls to that one.
 */
package standin;

import java.lang.reflect.InvocationTargetException;

final class SystemCopy {

    private SystemCopy() {
    }

    /** The copy of the given class in the system class loader, or null when it is that copy. */
    static Class<?> of(Class<?> type) {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (type.getClassLoader() == system) {
            return null;
        }
        try {
            return Class.forName(type.getName(), true, system);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Calls the static method of the system copy, rethrowing what it throws. */
    static Object call(Class<?> copy, String method, Class<?>[] types, Object... args) {
        try {
            return copy.getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
