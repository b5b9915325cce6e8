package com.evdelia.webaxn.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapCropper {

    /**
     * Measures a circle in refBitmap by scanning rows up from the middle, leftwards from the
     * centre, for the edge colour. It then cuts a circle of that radius from the centre of
     * cropFrom, leaving outside pixels transparent.
     */
    public static Bitmap cropCircleBitmap(Bitmap cropFrom, Bitmap refBitmap, int overlayWidth, int overlayHeight) {
        // "y" is initially set to middle of the overlay height

        int edgeX = 0;
        int y =  overlayHeight/2;
        // "x" is initially set to the middle of the overlay width
        int x =  overlayWidth/2;
        // number of non-matching pixels still allowed, shared by all rows
        int pixelsLeft = overlayWidth/2;
        boolean foundStart = false;
        // scan the rows upwards from the middle for the circle's edge colour, until it is found
        while (y >= 0 && !foundStart)
        {
            // since our aim is to get the points in middle lets start from
            // middle of width trying to detect boundary of circle towards left
            x = overlayWidth/2;

            while (x >= 0 && pixelsLeft >= 0)
            {
                try{
                    int pixel = refBitmap.getPixel(x, y);
                    if ((Color.red(pixel)) == (152) &&
                            Color.green(pixel) == 189 &&
                            Color.blue(pixel) == 31)
                    {
                        edgeX = x;
                        foundStart = true;
                        break;
                    }
                }catch(Exception e){e.printStackTrace(); return null;}
                pixelsLeft = pixelsLeft - 1;
                // a match breaks out above, so foundStart is still false here
                if (foundStart) {
                    foundStart = false;
                    break;
                }
                x = x - 1;
            }
            y = y - 1;
        }

        // the radius is the distance from the middle to the detected edge
        int radius = ((overlayWidth/2) - edgeX);
        int circleDiameter = radius * 2;

        Bitmap resultBitmap = null;
        try {

            // A diameter of 0 makes createBitmap throw; the catch leaves the result null.
            resultBitmap = Bitmap.createBitmap(
                    circleDiameter, circleDiameter, Bitmap.Config.ARGB_8888);
            // The offsets centre the circle in cropFrom; pixels that fall outside cropFrom throw
            // and stay transparent.
            int x_offset = (cropFrom.getWidth() - circleDiameter)/2;
            int y_offset = (cropFrom.getHeight() - circleDiameter)/2;
            for (int i = 0; i < resultBitmap.getHeight(); i++) {
                for (int j = 0; j < resultBitmap.getWidth(); j++) {
                    try {
                        double d = Math.sqrt((Math.pow(radius - j, 2) + Math.pow(radius - i, 2)));
                        if (d > radius) {
                            resultBitmap.setPixel(j, i, 0);
                        } else {
                            resultBitmap.setPixel(j, i, cropFrom.getPixel((x_offset+j), (y_offset+i)));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        return resultBitmap;
    }
}
