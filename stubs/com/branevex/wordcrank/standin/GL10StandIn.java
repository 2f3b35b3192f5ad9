// Stand-in for the device's OpenGL ES renderer, which Robolectric does not run. It draws nothing;
// it only hands out texture ids so textures get real ones.
package com.branevex.wordcrank.standin;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds a GL10 whose calls do nothing and return their type's default.
 */
public class GL10StandIn {
	/**
	 * glGenTextures fills in increasing ids from 1; every other call returns 0, false or null.
	 */
	public static GL10 create() {
		final AtomicInteger nextTexture = new AtomicInteger(1);
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args != null && args[1] instanceof int[]) {
						int n = (Integer) args[0];
						int[] textures = (int[]) args[1];
						int offset = (Integer) args[2];
						for (int i = 0; i < n; i++) {
							textures[offset + i] = nextTexture.getAndIncrement();
						}
						return null;
					}
					if (method.getDeclaringClass() == Object.class) {
						String name = method.getName();
						return name.equals("equals") ? proxy == args[0]
								: name.equals("hashCode") ? System.identityHashCode(proxy) : "GL10StandIn";
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 0;
					} else if (type == float.class) {
						return 0f;
					} else if (type == long.class) {
						return 0L;
					}
					return null;
				});
	}
}
