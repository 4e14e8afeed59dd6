// Stand-in for the platform's native decoder behind android.graphics.Movie, which Robolectric (the
// host here) does not provide, so Movie.decodeByteArray would always give null. The frames and
// their delays are read with the JDK's ImageIO (GIF, or one frame of another format), each GIF
// frame laid over the previous ones at its offset; draw paints the frame at the time last set.
// Registered with @Config(shadows = ShadowMovie.class).
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**
 * Decoding composes every frame onto one full-size ARGB canvas and keeps a pixel copy of it, plus
 * the time it ends, taken from the running sum of GIF delays (hundredths of a second times 10, so
 * delays of 5 and 5 end frames at 50 and 100 ms). Draw shows the first frame whose end exceeds the
 * time set, and shows the last frame once that time passes every end.
 */
@Implements(Movie.class)
public class ShadowMovie {
    private int m_nWidth, m_nHeight, m_nDuration, m_nTime;
    private final List<int[]> m_frames = new ArrayList<>();
    /** The time each frame ends, in ms from the start. */
    private final List<Integer> m_ends = new ArrayList<>();

    @Implementation
    protected static Movie decodeByteArray(byte[] p_data, int p_nOffset, int p_nLength) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(p_data, p_nOffset, p_nLength))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext())
                return null;
            ImageReader reader = readers.next();
            reader.setInput(in);
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            Node screen = child(reader.getStreamMetadata(), "LogicalScreenDescriptor");
            shadow.m_nWidth = screen != null ? attr(screen, "logicalScreenWidth") : reader.getWidth(0);
            shadow.m_nHeight = screen != null ? attr(screen, "logicalScreenHeight") : reader.getHeight(0);
            BufferedImage canvas = new BufferedImage(shadow.m_nWidth, shadow.m_nHeight, BufferedImage.TYPE_INT_ARGB);
            int n = reader.getNumImages(true);
            for (int i = 0; i < n; i++) {
                IIOMetadata meta = reader.getImageMetadata(i);
                Node pos = child(meta, "ImageDescriptor"), gce = child(meta, "GraphicControlExtension");
                canvas.getGraphics().drawImage(reader.read(i), pos != null ? attr(pos, "imageLeftPosition") : 0,
                        pos != null ? attr(pos, "imageTopPosition") : 0, null);
                shadow.m_frames.add(canvas.getRGB(0, 0, shadow.m_nWidth, shadow.m_nHeight, null, 0, shadow.m_nWidth));
                shadow.m_nDuration += gce != null ? attr(gce, "delayTime") * 10 : 0;
                shadow.m_ends.add(shadow.m_nDuration);
            }
            return n > 0 ? movie : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Node child(IIOMetadata p_meta, String p_strName) {
        if (p_meta == null || !p_meta.getNativeMetadataFormatName().startsWith("javax_imageio_gif"))
            return null;
        for (Node n = p_meta.getAsTree(p_meta.getNativeMetadataFormatName()).getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeName().equals(p_strName))
                return n;
        return null;
    }

    private static int attr(Node p_node, String p_strName) {
        return Integer.parseInt(p_node.getAttributes().getNamedItem(p_strName).getNodeValue());
    }

    @Implementation
    protected int width() {
        return m_nWidth;
    }

    @Implementation
    protected int height() {
        return m_nHeight;
    }

    @Implementation
    protected int duration() {
        return m_nDuration;
    }

    @Implementation
    protected boolean setTime(int p_nTime) {
        boolean changed = p_nTime != m_nTime;
        m_nTime = p_nTime;
        return changed;
    }

    @Implementation
    protected void draw(Canvas p_canvas, float p_fX, float p_fY) {
        int i = 0;
        while (i < m_frames.size() - 1 && m_nTime >= m_ends.get(i))
            i++;
        p_canvas.drawBitmap(Bitmap.createBitmap(m_frames.get(i), m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888), p_fX, p_fY, null);
    }
}
