package org.lorvenia.simulation;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This class provides a Verifier implementation for testing  *
 * the content of a TextField for input of an integer number <br> <br>
 *
 *   The implementation can easily be reused in other GUI definitions.
 *      <blockquote><pre>
 *        JTextField intTextField = new JTextField(10);
 *         intTextField.setInputVerifier(new IntegerVerifier());
 *  	  </pre></blockquote>
 *
 */

public class IntegerVerifier extends InputVerifier
{
 /** integer number that will be parsed from the string if its wellformed */
 public int parsedInt ;

 public IntegerVerifier()
 {
   super();
 }

 /**
  * tests inputs to textfield whether they represent well formed integer
  * representations that can be parsed and represented as java integer
  * objects.   <br>
  * It can be used together with <tt> getInt() </tt>
  *
  * @param input text from the textfield that has focus and that will loose it.
  * @return <tt>true</tt> if the input string has been a well formed integer
  * expression. <br>
  *      <tt>false</tt> otherwise
  */
 public boolean verify(JComponent input)
 {
   // Only a JTextField can use this verifier. Any other component makes the cast throw.
   JTextField tf = (JTextField) input;
   boolean result = true;
   try {
      // parseInt rejects empty text, surrounding spaces and values outside the int range.
      parsedInt = Integer.parseInt(tf.getText());
   } catch (NumberFormatException n) {
        result = false;
        // The dialog appears on every failed check. Returning false keeps focus in the field.
        JOptionPane.showMessageDialog(null, "Not an integer!");
     		 }
   return  result;
 }

 /**
  * @return the integer parsed by the last successful call of <tt>verify</tt>
  */
 public int getInt()
 {
   // A failed verify keeps the previous value. Before any success this is 0.
   return parsedInt ;
 }
} // end class IntegerVerifier
