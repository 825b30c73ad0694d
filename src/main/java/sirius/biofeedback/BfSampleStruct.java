/*
 * Lays out one recorded sample as a fixed binary record: elapsed time, feedback value, GSR reading
 * and mode.
 */
package sirius.biofeedback;

import javolution.io.Struct;

final class BfSampleStruct extends Struct {
    Unsigned32 timeMs = new Unsigned32();
    Float32 feedbackValue = new Float32();
    Unsigned16 gsr = new Unsigned16();
    Unsigned8 mode = new Unsigned8();

    BfSampleStruct(RealTimeControl control) {
    }
}
