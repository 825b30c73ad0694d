/*
 * Fixed binary record holding a 32-bit from value, a 16-bit to value and an enabled flag.
 */
package sirius.biofeedback;

import javolution.io.Struct;

public final class SendBufferStruct extends Struct {

   Unsigned32 from = new Unsigned32();
   Unsigned16 to = new Unsigned16();
   javolution.io.Struct.Bool enabled = new Struct.Bool();

   public SendBufferStruct(Send2ServerBuffer buffer) {
   }

}
