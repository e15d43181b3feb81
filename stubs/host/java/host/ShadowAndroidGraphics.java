// Host side: Robolectric has no EGL/GLES, so libGDX's check for OpenGL ES 2.0 would fail. This
// shadow answers that the (stand-in) GPU has it; everything else is libGDX's own AndroidGraphics.
package host;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
