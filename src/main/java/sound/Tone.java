package sound;

import java.awt.FlowLayout;

import javax.sound.sampled.SourceDataLine;
import javax.swing.JButton;
import javax.swing.JFrame;

import sirius.AppState;
import sirius.WindowHelper;

/**
 * Test tone window: its start button plays a 200 Hz tone (ToneThread) on the sound card.
 */
public class Tone extends JFrame
{
	/** the line the last started tone thread writes to (each thread has a line of its own) */
	static SourceDataLine line;
	public JButton jButtonStart = new JButton();

	public Tone()
	{
		setTitle(AppState.getResources().translate("Tone"));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		jButtonStart.setText(AppState.getResources().translate("Start"));
		jButtonStart.addActionListener(new ToneStartListener(this));
		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(jButtonStart);
		setSize(240, 100);
		WindowHelper.center(this);
	}

	public static void main(String[] args)
	{
		java.awt.EventQueue.invokeLater(new ToneLauncher());
	}
}
