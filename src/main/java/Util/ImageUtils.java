/*
 * Static image helpers. loadImage returns the resource image, or null after it logs a failed load.
 * fillRect paints a solid block through drawRGB. A static initializer fills a CRC-32 lookup table
 * built from the reflected polynomial 0xedb88320.
 */
package Util;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils
{

  public static final Image loadImage(String filename) {
    Image i = null;
    try {
        i = Image.createImage(filename );
    } catch (IOException e) {
        System.out.println("Error "+filename);
        e.printStackTrace();
    }
    return i;
  }

  // CRC-32 lookup table
  private static final int[] crcTable = new int[ 256 ];


  public static final void fillRect(Graphics g, int array_width, int array_height , int X, int Y, int width, int height, int colour) {
    // One int per pixel, all set to colour. Since drawRGB runs with processAlpha true, the top
    // byte acts as alpha, so an opaque fill needs 0xFF in those bits.
    int[] rgb = new int[ width * height  ];
    int index = ( width * height  ) - 1;
     while(index >= 0) {
       rgb[index] = colour;
       index--;
     }
    g.drawRGB(rgb, 0, width, X, Y, width,height, true); 
  }

  
  static {
    // Entry i is the CRC of the single byte i, found by eight shift-and-xor steps.
    for (int i = 0; i < 256; i++) {
      int value = i;
      for (int j = 0; j < 8; j++) {
        if ((value & 1) != 0)
          value = 0xedb88320 ^ (value >>> 1);
        else
          value >>>= 1;
      }
      crcTable[ i ] = value;
    }
  }

}
