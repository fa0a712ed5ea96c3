package org.lorvenia.simulation;

import javax.swing.JFrame;

/**
 *    Small frame placed at a fixed position.
 */

public class MinMaxFrame extends JFrame
{
  public MinMaxFrame()
  {
    // pack after setBounds resizes the frame to its contents, so only the 100,100 location
    // remains.
    setBounds( 100, 100,200,50);
    pack();
  }

} // end of MinMaxFrame
