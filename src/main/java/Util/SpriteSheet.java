package Util;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Frames are stored expanded to 16-bit colours, row by row, with columns*rows frames in file
 * order.
 */
public final class SpriteSheet
{//palette indexed frames, per frame:
   //[frame_width, frame_height, frame_width*frame_height palette indices]

   private short[] palette;

   private short[][] frames;
   private byte[] frameSizes;
   private int columns;
   private int rows;
   private int maxWidth;
   private int maxHeight;
  


  /**
   * Loads sprites and palette.
   * @param frames_x Frame columns
   * @param frames_y Frame rows
   * @param spriteSheetFileName Frames resource path
   * @param paletteFileName Palette resource path, nothing is loaded if null
   * @param paletteSize Palette Size
   */
  public SpriteSheet (int frames_x, int frames_y, String spriteSheetFileName, String paletteFileName, int paletteSize)
  {
     columns = frames_x;
     rows = frames_y;

     //read palette file
     palette = new short[paletteSize];
     System.gc();

     // With no palette file, no frames load either; frames stays null and drawFrame draws nothing.
     if(paletteFileName == null){
       return;
     }

     // The palette must load before the frames, since frame pixels are looked up in it while
     // reading.
     loadPalette(paletteFileName);
     loadFrames(spriteSheetFileName);
  }


   private synchronized void loadPalette(String ressPath){
     InputStream paletteRes = getClass().getResourceAsStream(ressPath);
     DataInputStream palette_dat = new DataInputStream(paletteRes);

     try {
         for (int j = 0; j < palette.length; j++) {
           palette[j] = palette_dat.readShort();
         }
         palette_dat.close();
     } catch (IOException ex) {
        ex.printStackTrace();
     }
  
   }


 
  private void loadFrames(String spriteSheetFileName)
  {
    InputStream framesRes = this.getClass().getResourceAsStream(spriteSheetFileName);
    DataInputStream frames_dat = new DataInputStream(framesRes);

    frames = new short[columns*rows][];  //expanded
    // Each frame keeps its width at index 2n and its height at 2n+1.
    frameSizes = new byte[(columns*rows)<<1]; //2 bytes per frame
    maxWidth = 0;
    maxHeight = 0;
    byte w,h; //for storing current frame size
     
    int currentFrame = 0;
    int spriteFrames = 0;
    int indexedPixel = 0;
     
    int j;
    int frameNb = 0;
    int frameSize= 0;
     
    for(spriteFrames = 0; spriteFrames < rows; spriteFrames++)
    {
      for(currentFrame = 0; currentFrame < columns; currentFrame++)
      {
        try
        {
          w = frames_dat.readByte();
          h = frames_dat.readByte();
          // Widths and heights are signed bytes, so each must be at most 127.
          frameSize =  w*h;
          frameSizes[(frameNb<<1)]= w;//store back frame boundaries for faster access
          frameSizes[(frameNb<<1) +1] = h;
          
          
          if (maxWidth  < w) maxWidth = w;//compute maxWidth
          if (maxHeight  < h) maxHeight = h;//compute maxHeight

          frames[frameNb]=new short[frameSize];
    
          j = 0;
          while(j < frameSize)//unpacking
          {

            // Unsigned byte index, so palettes of up to 256 entries can be reached.
            indexedPixel = frames_dat.readUnsignedByte();

            if(frames[frameNb] != null)
            {
              frames[frameNb][j]=palette[indexedPixel];
            }
            j++;

          }   
          frameNb++;
        }
      catch (IOException ex)
        {
          // A read error skips frameNb++, so later frames are stored one slot early.
          ex.printStackTrace();
        }
      }
    }
    try
    {
      frames_dat.close();
    }
    catch (IOException ex)
    {
    }
    frames_dat = null;
    System.gc();
  }
 
  public final void drawFrame (Graphics g, int width, int height, int x_pos, int y_pos, int frame_x, int frame_y)
  {

    if(frames != null)
    {//normal frame
       // Frames are indexed row by row: index = frame_x + frame_y*columns.
       int frameIndex = frame_x + frame_y * columns;
      byte currentFrameWidth= frameSizes[frameIndex<<1];
      byte currentFrameHeight= frameSizes[(frameIndex<<1)+1];
      DirectGraphics dg_off = DirectUtils.getDirectGraphics( g );
      // draw the frame centered on the given position
      int xcenteroffset =  x_pos + (-currentFrameWidth>>1);
      int ycenteroffset =  y_pos + (-currentFrameHeight>>1);
      dg_off.drawPixels(frames[frameIndex], true, 0, currentFrameWidth,xcenteroffset,ycenteroffset, currentFrameWidth, currentFrameHeight,0,DirectGraphics.TYPE_USHORT_4444_ARGB);
    }
    else
    {
      return;
    }
  }


}
