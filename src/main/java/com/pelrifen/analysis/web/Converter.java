/*
 * Loads a map picture stretched to a fixed size, projects a list of coordinate pairs onto it,
 * marks each with an orange dot and writes the result to disk. main drives the flow:
 * loadImage(fileName, width, height) yields the BufferedImage, and its pixel size plus four corner
 * values build a MapProjection. getPoint turns each pair into a Point, the dots are drawn onto
 * that same image, and saveImage writes it. The image is the state shared by every step, so
 * drawing must come after loading and before saving.
 */
package com.pelrifen.analysis.web;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Converter
{
    public static void main(String args[])
    {
        try
        {
            // When loading succeeds the image is exactly 600 by 480, which becomes mapsize; if the
            // read throws, img is null and getWidth raises a NullPointerException that the catch
            // below prints.
            BufferedImage img = Converter.loadImage("C:"+File.separator+"share"+File.separator+"map"+File.separator + "staticmap_hybrid.gif", 600, 480);
            Dimension mapsize = new Dimension(img.getWidth(), img.getHeight());

            double[] corner = new double[4];
            corner[0] = MapProjection.convertDMStoRadians(28, 14, 29.36);
            corner[1] = MapProjection.convertDMStoRadians(89, 16, 39.54);
            corner[2] = MapProjection.convertDMStoRadians(27, 4, 35.68);
            corner[3] = MapProjection.convertDMStoRadians(90, 55, 32.15);
            for(int xx=0; xx<4; xx++)
            	System.out.println(corner[xx]);

            MapProjection lamb = new MapProjection(mapsize, corner[0], corner[1],  corner[2],  corner[3], MapProjection.LINEAR);

            // lats and lons are parallel: entry i of each forms one point, and the loop indexes
            // lons up to lats.length, so both must stay the same length, 23 now.
            double[] lats = {
            		MapProjection.convertDMStoRadians(27, 40, 33.60),
            		MapProjection.convertDMStoRadians(27, 38, 31.20),
            		MapProjection.convertDMStoRadians(27, 37, 33.60),
            		MapProjection.convertDMStoRadians(27, 35, 20.40),
            		MapProjection.convertDMStoRadians(27, 32, 48.00),
            		MapProjection.convertDMStoRadians(27, 31, 12.00),
            		MapProjection.convertDMStoRadians(27, 29, 00.00),
            		MapProjection.convertDMStoRadians(27, 29, 23.00),
            		MapProjection.convertDMStoRadians(27, 25, 15.60),
            		MapProjection.convertDMStoRadians(27, 21, 54.00),
            		MapProjection.convertDMStoRadians(27, 20, 31.20),
            		MapProjection.convertDMStoRadians(27, 19, 33.60),
            		MapProjection.convertDMStoRadians(27, 16, 15.60),
            		MapProjection.convertDMStoRadians(27, 15, 18.00),
            		MapProjection.convertDMStoRadians(28, 4, 52.56),
            		MapProjection.convertDMStoRadians(28, 3, 26.82),
            		MapProjection.convertDMStoRadians(28, 2, 2.15),
            		MapProjection.convertDMStoRadians(28, 5, 44.90),
            		MapProjection.convertDMStoRadians(28, 5, 52.63),
            		MapProjection.convertDMStoRadians(28, 6, 1.43),
            		MapProjection.convertDMStoRadians(28, 5, 41.38),
            		MapProjection.convertDMStoRadians(27, 40, 41.00),
            		MapProjection.convertDMStoRadians(28, 5, 12.05)
            };
            
            // A leading zero makes an int literal octal: 02 still equals 2, but 08 or 09 would not
            // compile.
            double[] lons = {
            		MapProjection.convertDMStoRadians(89, 54, 39.60),
                    MapProjection.convertDMStoRadians(89, 52, 30.00),
                    MapProjection.convertDMStoRadians(89, 52, 12.00),
                    MapProjection.convertDMStoRadians(89, 52, 01.20),
                    MapProjection.convertDMStoRadians(89, 52, 23.00),
                    MapProjection.convertDMStoRadians(89, 53, 20.40),
                    MapProjection.convertDMStoRadians(89, 54, 00.00),
                    MapProjection.convertDMStoRadians(89, 53, 41.00),
                    MapProjection.convertDMStoRadians(89, 54, 18.00),
                    MapProjection.convertDMStoRadians(89, 54, 46.80),
                    MapProjection.convertDMStoRadians(89, 55, 04.80),
                    MapProjection.convertDMStoRadians(89, 56, 9.60),
                    MapProjection.convertDMStoRadians(90, 02, 9.60),
                    MapProjection.convertDMStoRadians(90, 02, 27.60),
                    MapProjection.convertDMStoRadians(90, 12, 31.57),
                    MapProjection.convertDMStoRadians(90, 9, 51.05),
                    MapProjection.convertDMStoRadians(90, 5, 41.35),
                    MapProjection.convertDMStoRadians(90, 16, 53.85),
                    MapProjection.convertDMStoRadians(90, 14, 55.21),
                    MapProjection.convertDMStoRadians(90, 14, 29.46),
                    MapProjection.convertDMStoRadians(90, 13, 42.83),
                    MapProjection.convertDMStoRadians(89, 56, 55.70),
                    MapProjection.convertDMStoRadians(90, 12, 47.60)
            };
            
            img.createGraphics();
            // getGraphics draws straight into the image's pixels, so the dots are saved with it.
            Graphics g2 = img.getGraphics();
            g2.setColor(Color.ORANGE);
            for(int xx=0; xx<lats.length; xx++)
            {
            	Point pt = lamb.getPoint(lats[xx], lons[xx]);
            	// The box starts 3 pixels up and left so the 6-pixel dot is centred on the point:
            	// for pt (100, 50) it spans (97, 47) to (103, 53).
            	g2.fillOval(pt.x-3, pt.y-3, 6, 6);
            }

            Converter.saveImage(img, "C:"+File.separator+"share"+File.separator+"map"+File.separator + "map_final1.gif");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the file's own size; returns null if ImageIO.read throws or finds no reader for the
     * format.
     */
    public static BufferedImage loadImage(String fileName)
    {
        BufferedImage bimg = null;
        try
        {
        	System.out.println(fileName);
            bimg = ImageIO.read(new File(fileName));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return bimg;
    }

    public static void saveImage(BufferedImage img, String fileName)
    {
        try
        {
        	System.out.println("saving");
            // Any name not ending in lowercase .png is written as GIF, so map.jpg or map.PNG gets
            // GIF data; errors are printed, not rethrown, so callers cannot tell that a save
            // failed.
            String extension = fileName.endsWith(".png") ? "png" : "gif";
            ImageIO.write(img, extension, new File(fileName));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    } 

    public static BufferedImage scaleImage(BufferedImage bi, int width, int height)
    {
        Image img = bi.getScaledInstance(width, height, java.awt.Image.SCALE_FAST);
        // The copy reuses bi.getType(), so a TYPE_CUSTOM source makes this constructor throw
        // IllegalArgumentException.
        bi = new BufferedImage(width, height, bi.getType());
        Graphics g = bi.createGraphics(); // get a Graphics2D object from the BufferedImage...
        g.drawImage(img, 0, 0, null);
        return bi;
    }

    public static BufferedImage loadImage(String fileName, int width, int height)
    {
        BufferedImage bimg = null;
        try
        {
            BufferedImage bufImg = ImageIO.read(new File(fileName));
            // TYPE_INT_RGB drops any transparency, and drawing with an explicit width and height
            // stretches the source without keeping its aspect ratio: a 300 by 240 source is
            // doubled each way to fill 600 by 480. Bilinear interpolation smooths the resampling.
            bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = bimg.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(bufImg, 0, 0, width, height, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return bimg;
    }
}
