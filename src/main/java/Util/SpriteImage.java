/*
 * Wraps one image that is drawn in one of two modes, chosen when it is created. Mode 0 keeps an
 * Image and draws regions by clipping. Mode 1 unpacks the image into 16-bit ARGB 4444 pixels and
 * draws them through Nokia's DirectGraphics, with an optional horizontal flip and
 * nearest-neighbour scaling. width and height hold the source size in both modes. Scaling writes
 * into one static scratch buffer shared by all instances, which grows to the largest request made
 * so far.
 */
package Util;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite Image uses Direct Graphics in pixel mode.
 * For scaling, it uses a custom implementation.
 */
public final class SpriteImage
{

  // pixel format value passed to DirectGraphics
  public static int pixelFormat = DirectGraphics.TYPE_USHORT_4444_ARGB;

  /**
   * 0 keeps an Image and 1 keeps raw pixels; any other mode loads nothing at all.
   */
  private int mode = 0;
  private Image image;
  private short[] pixels;
  protected int width;
  protected int height;
  /**
   * Only mode 1 drawRegion reads this; drawScaled does not flip.
   */
  private boolean flipped = false;
  /**
   * Reused by every scalePixels call and replaced only when a larger scaled area is needed, so its
   * memory is held until a bigger one takes its place.
   */
  private static short[] scratchPixels;
  private static int scratchSize = 0;

  public final boolean getFlipped()
  {
    return flipped;
  }

  public final void toggleFlipped()
  {
    flipped = !flipped;
  }


  /**
   * The only way to pick mode 1; the public constructor always uses mode 0.
   */
  public static final SpriteImage create( String _image, int mode ) {
    return new SpriteImage( _image, mode );
  }


  private SpriteImage( String _image, int mode ) {
    System.out.println( "private constructor: " + _image );
    this.mode = mode;
    switch( this.mode ) {
      case 0:
        this.loadImage( _image );
        break;
      case 1:
        this.loadPixels( _image );
        break;
    }
  }
  

  /**
   * Creates an image from a resource path.
   * @param _image
   */
  public SpriteImage( String _image ) {
    System.out.println( "public constructor " + _image );
    this.loadImage( _image );
  }

  private void loadImage( String _image ) {
    try {
      image = Image.createImage( _image );
      width = image.getWidth();
      height = image.getHeight();
    } catch( IOException e ) {
      e.printStackTrace();
    }
  }
  

  private void loadPixels( String _image ) {
    Image img = null;
    try {
      img = Image.createImage( _image );
    } catch( IOException e ) {
      e.printStackTrace();
    }

    width = img.getWidth();
    height = img.getHeight();
    
    // Drawing onto an offscreen image first lets DirectGraphics read the pixels back in
    // pixelFormat.
    Image off = Image.createImage( width, height );
    Graphics og = off.getGraphics();
    og.drawImage( img, 0, 0, 0 );

    img = null;

    // Dropping img before gc lets the decoded source be freed before the pixel array is allocated.
    System.gc();

    pixels = new short[ width * height ];
    DirectGraphics dg_off = DirectUtils.getDirectGraphics( og );
    // Reads the whole offscreen image into pixels, one row of width entries after another.
    dg_off.getPixels( pixels, 0, width, 0, 0, width, height, pixelFormat );
    
    for( int i = 0; i < ( width * height ); i++ ) {
      // In 4444 format, -1 is 0xFFFF, which is opaque white; it becomes 0, which is fully
      // transparent. Since a new mutable image starts out white, the see-through parts of the
      // source come back as white and are keyed out here, along with any truly white pixels.
      if( pixels[ i ] == -1 )
        pixels[ i ] = 0x0;
    }
  }


  public final void draw( Graphics g, int x, int y ) {
    // Draws the whole image as one region that starts at (0,0).
    drawRegion( g, x, y, 0, 0, width, height );
  }
  

  /**
   * Draws a region from an image.
   * The Clip is set so that no overdraw can occur.
   * @param g (Graphics object)
   * @param x (Real X)
   * @param y (Real Y)
   * @param image_x (X from Image)
   * @param image_y (Y from Image)
   * @param image_width (Printed Width)
   * @param image_height (Printed Height)
   */
  public final void drawRegion( Graphics g, int x, int y, int image_x, int image_y, int image_width, int image_height ) {
    int oldClipX = 0, oldClipY = 0, oldClipW = 0, oldClipH = 0;
    DirectGraphics g2 = null;
    
    switch( mode ) {
      case 0:
        oldClipX = g.getClipX();
        oldClipY = g.getClipY();
        oldClipW = g.getClipWidth();
        oldClipH = g.getClipHeight();
        
        // setClip replaces the caller's clip rather than narrowing it, which is why it is saved
        // above and put back after drawing.
        g.setClip( x, y, image_width, image_height );
        
        try {
          // The image is moved back by the region origin: region (16,0) drawn at (100,50) puts the
          // image at (84,50), and the clip shows only the region.
          g.drawImage( image, x - image_x, y - image_y, Graphics.TOP | Graphics.LEFT );
        } catch( Exception e ) {
        }
        g.setClip( oldClipX, oldClipY, oldClipW, oldClipH );
        break;
      
      case 1:
        // set transformation to flip if it is given
        int transform = flipped ? DirectGraphics.FLIP_HORIZONTAL : 0;
        g2 = DirectUtils.getDirectGraphics( g );
        // The offset and a scanlength of width pick out the region. In a 64-pixel-wide image,
        // region (16,8) starts at 8*64+16=528.
        g2.drawPixels( pixels, true, image_y * width + image_x, width, x, y, image_width, image_height, transform, pixelFormat );
        
        break;
    }
  }

  public final int getWidth( ) {
    return width;
  }

  public final int getHeight( ) {
    return height;
  }

  /**
   * Here width and height are scale factors in 1/16 units, not sizes; they hide the fields of the
   * same names.
   */
  public final void drawScaled( Graphics g, int x, int y, int image_x, int image_y, int orig_width, int orig_height, int width, int height ) {
    switch( mode ) {
      case 0:
        // no scaling in image mode, the region is drawn unscaled
        drawRegion( g, x, y, image_x, image_y, orig_width, orig_height );
        break;
      case 1:
        // this.width is the source stride, because the parameter width is a scale factor.
        scalePixels( DirectUtils.getDirectGraphics( g ), pixels, image_y * this.width + image_x, this.width, x, y, orig_width, orig_height, pixelFormat, width, height );
        break;
    }
  }


  // scale factors are in 1/16 units; a negative factor mirrors that axis
  private static void scalePixels( DirectGraphics g, short[] pixels, int offset, int stride, int xPos, int yPos, int width, int height, int format, int widthScale, int heightScale ) {
    // A zero factor would give a zero-sized result, so nothing is drawn.
    if( widthScale == 0 || heightScale == 0 )
      return;

    int texX = 0;
    int texY = 0;
    int rowOffset = 0;
    int destRow = 0;
    int startX = 0;
    int startY = 0;
    int xMult = 1;
    int yMult = 1;
    // Destination size is source size times the factor divided by 16: 32 pixels at factor 24
    // (1.5×) gives 48.
    int scaledWidth = ( ( width * Math.abs( widthScale ) ) >> 4 );
    int scaledHeight = ( ( height * Math.abs( heightScale ) ) >> 4 );


    int bufferSize, currentX, currentY, srcX;
    short currentColour;

    // To mirror vertically, the fill starts at the last destination row and moves up, so source
    // row 0 lands at the bottom.
    if( heightScale < 0 ) {
      heightScale = -heightScale;
      yMult = -1;
      startY = scaledHeight - 1;
      destRow = ( scaledHeight - 1 ) * scaledWidth;
    }

    if( widthScale < 0 ) {
      widthScale = -widthScale;
      xMult = -1;
      // To mirror horizontally, each destination row is filled from right to left.
      startX = scaledWidth - 1;
    }

    bufferSize = ( scaledWidth * scaledHeight );
    // The shared buffer is reallocated only when this call needs more room than any call before
    // it.
    if( bufferSize > scratchSize ) {
      scratchPixels = null;
      scratchSize = bufferSize;
      scratchPixels = new short[ scratchSize ];
    }
    short[] scaledPixels = scratchPixels;

    for( currentY = startY; ( ( currentY < scaledHeight ) && ( currentY >= 0 ) ); ) {
      texX = 0;
      srcX = 0;
      for( currentX = startX; ( ( currentX < scaledWidth ) && ( currentX >= 0 ) ); ) {

        // texX advances 16 for each destination pixel, and srcX steps each time texX passes the
        // factor. At 32 (2×), source columns go 0,0,1,1; at 8 (0.5×), they go 0,2,4.
        while( texX >= widthScale ) {
          texX -= widthScale;
          srcX++;
        }

        currentColour = pixels[ offset + rowOffset + srcX ];
        scaledPixels[ destRow + currentX ] = currentColour;

        currentX += xMult;
        texX += ( 1 << 4 );
      }
      texY += ( 1 << 4 );
      // Rows use the same stepping: rowOffset moves one stride for each factor's worth of texY.
      while( texY >= heightScale ) {
        texY -= heightScale;
        rowOffset += stride;
      }
      destRow = ( yMult > 0 ) ? ( destRow + scaledWidth ) : ( destRow - scaledWidth );
      currentY += yMult;
    }

    // Mirroring is already built into the buffer, so the draw uses no transform, and any flip set
    // on the sprite is not applied.
    g.drawPixels( scaledPixels, true, 0, scaledWidth, xPos, yPos, scaledWidth, scaledHeight, 0, format );

  }
}
