/*
 * Background thread that every 500 ms writes the current stream's description into the play
 * dialog's info area, adding the GSR text when the glasses terminal is connected. isPause holds it
 * in a sleep loop, and clearing isAlive ends it.
 */
package sound;

import sound.stream.Describable;

final class InfoUpdater extends Thread {
	volatile boolean isAlive = false;
	public volatile boolean isPause = false;
	private PlayControl playControl;

	InfoUpdater( PlayControl playControl ) {
		super();
		this.playControl = playControl;
	}

	public final void run() {

		isAlive = true;
		while( isAlive ){

			while( isPause )
			try {
				sleep( 500 ); // zbytecne cpu
			}
			catch( InterruptedException e3 ) {
				e3.printStackTrace();
			}
			try {
				sleep( 500 ); // zbytecne cpu
			}
			catch( InterruptedException e3 ) {
				e3.printStackTrace();
			}

			// The pass is skipped until both a dialog and a stream exist; the stream is cast to
			// Describable.
			if( playControl.playDialog == null || playControl.currentStream == null )
				continue;

			String additionalInfo=((Describable)playControl.currentStream).getDescription();

			if(PlayControl.glassesTerminal.isConnected())
			{
				PlayControl.glassesTerminal.updateConnectionLabel();
				additionalInfo+="\nGSR:"+playControl.soundPlayer.stimThread.resistanceText;
			}

			// Display media info
			playControl.playDialog.jTextAreaInfo.setText(additionalInfo);
		} // while( isAlive )
	} // public void run()
}
