// Host side: a stand-in for the phone's GPU. It draws nothing; it hands out object ids, reports
// shaders compiled and programs linked, and a maximum texture size, so libGDX builds its
// textures, shaders, batches and stages as on a device.
package host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class GlStandIn {
	private GlStandIn() {
	}

	public static GL20 gl20() {
		final AtomicInteger ids = new AtomicInteger();
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.startsWith("glCreate") || name.startsWith("glGen")) {
						if (method.getReturnType() == int.class)
							return ids.incrementAndGet();
						// The count argument is ignored: every slot from position to limit gets an
						// id, whereas GL writes n names.
						IntBuffer out = (IntBuffer) args[args.length - 1];
						for (int i = out.position(); i < out.limit(); i++)
							out.put(i, ids.incrementAndGet());
						return null;
					}
					if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
							&& ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)) {
						((IntBuffer) args[2]).put(0, 1);
						return null;
					}
					if (name.equals("glGetIntegerv") && (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE) {
						((IntBuffer) args[1]).put(0, 4096);
						return null;
					}
					if (name.equals("glCheckFramebufferStatus"))
						return GL20.GL_FRAMEBUFFER_COMPLETE;
					if (method.getReturnType() == String.class)
						return name.equals("glGetString") ? "stand-in" : "";
					return defaultValue(method.getReturnType());
				});
	}

	public static GL10 gl10() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> defaultValue(method.getReturnType()));
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == float.class)
			return 0f;
		if (type == long.class)
			return 0L;
		return null;
	}
}
