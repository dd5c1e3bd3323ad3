/*
 * Indexes images by their width-to-height ratio, then answers a requested size in two steps: it
 * picks the group whose ratio is nearest, and within that group the image with the smallest summed
 * width and height difference. The map is filled once in the constructor and is only read
 * afterwards.
 */
package sg.vallavio.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.vallavio.config.Image;

public class ImageFinder
{
    /**
     * Each key is a value from getRatio. Each list keeps the input order, and that order decides
     * ties in getImageClosestToSize.
     */
    private final Map<Double, List<Image>> images = new HashMap<>();

    public ImageFinder(Image[] i)
    {
        for (Image layer : i)
        {
            double ratio = getRatio(layer.getWidth(), layer.getHeight()); //divide by 0 case
            if (images.containsKey(ratio))
            {
                List<Image> curr = images.get(ratio);
                curr.add(layer);
                images.put(ratio, curr);
            }
            else
            {
                ArrayList<Image> curr = new ArrayList<>();
                curr.add(layer);
                images.put(ratio, curr);
            }
        }
    }

    public ImageFinder(List<Image> images)
    {
        this(images.toArray(new Image[images.size()]));
    }

    public Image findImage(int w, int h)
    {
        if (images.isEmpty())
        {
            return null;
        }

        // Example: images 100x50 and 300x150 share ratio 2.0, and 100x100 has ratio 1.0. A request
        // for 200x100 picks the 2.0 group. Both images there differ by 150, and the earlier one,
        // 100x50, wins.
        return getImageClosestToSize(w, h, getImagesClosestToAspectRatio(w, h));
    }

    private Image getImageClosestToSize(int w, int h, List<Image> layers)
    {
        int minDiff = Integer.MAX_VALUE;
        Image picked = null;
        for (Image layer : layers)
        {

            int analyse = Math.abs(layer.getWidth() - w) + Math.abs(layer.getHeight() - h);
            if (analyse < minDiff)
            {
                picked = layer;
                minDiff = analyse;
            }
        }

        return picked;
    }

    private List<Image> getImagesClosestToAspectRatio(double w, double h)
    {
        double expRatio = getRatio(w, h);

        double minDiff = Double.MAX_VALUE;
        double picked = -1;
        for (double key : images.keySet())
        {
            double analyse = key - expRatio;

            // Because this uses <=, the last of several equally near keys in the HashMap's
            // iteration order wins.
            if (Math.abs(analyse) <= minDiff)
            {
                minDiff = Math.abs(analyse);
                picked = key;
            }
        }

        return images.get(picked);
    }

    private double getRatio(double w, double h)
    {
        // A zero height maps to Double.MAX_VALUE, so all such images share one group.
        return h == 0 ? Double.MAX_VALUE : (w != h ? w / h : 1.0);
    }
}
