// Stand-in for the PhotoView library (not served under this package): PreviewPhotoActivity uses it as a plain
// ImageView page of its ViewPager; zooming is left out.
package photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
