/*
 * Holds sound, vibration and backlight settings as bits in flags and plays sounds gated by them.
 * run() builds the fixed tones from toneTable and loads effects from a resource, then plays effect
 * 0. playTone and playEffect refuse to start while any loaded sound reports state 0. buildMenu
 * creates the sound options menu and keeps its two toggle items so onToggle can map a selection
 * back to flags 1 and 2.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

/**
 * Zaujímá se zejména o ovládání vibrací, zvukových efektù, tónù a svìtla.
 */
public class SoundManager implements Runnable {
	/**
	 * Frequency and duration pairs, one pair per tone, so ten values give five tones.
	 */
	private final static int[] toneTable = {
		1000,100, 1500,100, 1000,50, 300,200,400,350
	};
	
	private String[] labels;
	
	private Sound[] effects;
	private Sound[] tones;
	
	/**
	 * 0x1B sets bits 1, 2, 8 and 16 and leaves bit 4 clear: 1 gates tones and effects from index
	 * 3, 2 gates effects 0 to 2, 4 gates vibration, 8 gates the backlight, 16 is read by
	 * GameCanvas.
	 */
	protected byte flags = 0x1B;
	
	private MenuItem soundToggle;
	private MenuItem vibraToggle;
	
	public int panelWidth;
	public int panelHeight;
	
	
	public SoundManager() {
		labels = GMIDlet.readStrings(getClass().getResourceAsStream("/sop"));
	}
	
	public void setFlag(final int code, final boolean flag) {
		if(flag) {
			flags |= code;
		} else {
			flags &= ~code;
		}
		
		// speciální prípad
		if(code == 8) {
			lightsOn();
		}
	}

	
	public boolean hasFlag(final int code) {
		// Flag values up to 16 keep the masked byte positive, so a test with > 0 works.
		return((code & flags) > 0);
	}
	
	
	public void lightsOn() {
		if((flags & 8)>0) {
			try {
				// Light 0 at level 100 on Nokia DeviceControl; unsupported devices throw, which is
				// ignored.
				DeviceControl.setLights(0, 100);
			} catch(Exception ex) {
				// nezajímavý nebo nepodporováno
			}
		}
	}
	
	
	public void lightsOff() {
		if((flags & 8)>0) {
			try {
				DeviceControl.setLights(0, 0);
			} catch(Exception ex) {
				// zase nezajímavý nebo nepodporováno
			}
		}
	}
	
	
	public void vibrate(final int duration) {
		if((flags & 4) > 0) {
			try {
				DeviceControl.startVibra(50, duration);
			} catch(Exception ex) {
				// nic. není podporováno
			}
		}
	}
	

	public void playTone(final int idx) {
		
		if((flags & 1) > 0) {
			if(idx < 0 || idx >= tones.length) {
				System.out.println("ASSERT: tone index out of bounds " +idx);
			}
			
			// A new sound is skipped rather than queued while any effect or tone is still playing
			// (state 0).
			for(int i = effects.length - 1; i >= 0; i--) {
				if(effects[i] != null && effects[i].getState() == 0) {
					return;
				}
			}
			for(int i = tones.length-1; i >= 0; i--) {
				if(tones[i].getState() == 0) {
					return;
				}
			}
			
			tones[idx].play(1);
		}
	}

	public void playEffect(final int idx) {
		
		// Effects below index 3 follow flag 2, the rest follow flag 1.
		if(((idx < 3) && ((flags & 2) > 0))
				|| ((idx >= 3) && ((flags & 1) > 0))){
			
			if(idx < 0 || idx >= effects.length) {
				System.out.println("ASSERT: tone index out of bounds " +idx);
			}
			
			for(int i = effects.length-1; i >= 0; i--) {
				if(effects[i] != null && effects[i].getState() == 0) {
					return;
				}
			}
			
			// nehraje se praveho zvuku, zjisti, zda tomu tak je i u tónu
			for(int i = tones.length-1; i >= 0; i--) {
				if(tones[i].getState() == 0) {
					return;
				}
			}
			
			if(effects[idx] != null) {
				effects[idx].play(1);
			}
		}
	}

	
	public void run() {
		// nacti zvuky
		DataInputStream in = null;
		try {
			tones = new Sound[toneTable.length >> 1];
			for(int i = 0; i < tones.length; i++) {
				tones[i] = new Sound(toneTable[i<<1], toneTable[(i<<1) + 1]);
			}
				
			in = new DataInputStream(getClass().getResourceAsStream("/snd"));
			
			// Resource layout: total effect count, then a count of tone-format clips (type 1),
			// then a count of WAV clips (type 5), each clip as a short length plus that many
			// bytes.
			effects = new Sound[in.readShort()];
			
			int idx = 0;
			int limit = in.readShort();

			while(limit-- > 0) {
				try {
					short numBytes = in.readShort();
					
					byte[] data = new byte[numBytes];
					in.readFully(data, 0, numBytes);
					effects[idx] = new Sound(data, 1); 

				} catch(Exception ex) {
					// chyba ? -> file corrupted?
					
				} finally {
					// The index advances even when a clip fails, so later clips keep their slot
					// numbers and failed slots stay null.
					idx++;
				}
			}
			
			limit = in.readShort();
			while(limit -->0) {
				try {
					short numBytes = in.readShort();
					
					byte[] data = new byte[numBytes];
					in.readFully(data, 0, numBytes);
					effects[idx] = new Sound(data, 5); 
					
				} catch(Exception ex) {
					// chyba ? -> file corrupted?	
				}
				idx++;
			}
			
		} catch(Exception ex) {
			// the sounds not read stay empty
		} finally {
			// ochrana proti null pointerùm
			try {
				if(in != null) {
					in.close();
				}
			} catch(Exception ex1) {
				// nekriticke
			}
		}
		
		// zvuk startu
		playEffect(0);
	}
	
	
	public Menu buildMenu() {
		// Toggle state 0 means on; state 1 is preselected when the matching flag is clear.
		Menu retval = new Menu(panelWidth, panelHeight, 0);
		
		// sound
		final String[] onOff = new String[] {labels[4], labels[5]};
		retval.addItem(1, labels[0]);
		soundToggle = retval.addItem(0, onOff);
		if(!hasFlag(1)) {
			soundToggle.setState(1);
		}
		
		retval.addItem(1, labels[1]);
		vibraToggle = retval.addItem(0, onOff);
		if(!hasFlag(2)) {
			vibraToggle.setState(1);
		}
		
		retval.init();
		return(retval);
	}
	
	
	public void onToggle(MenuItem item) {
		if(item != null) {
			// Items other than the two toggles, such as the labels, change nothing.
			if(item == soundToggle) {
				setFlag(1, (soundToggle.getState() == 0));
				
			} else if(item == vibraToggle) {
				setFlag(2, (vibraToggle.getState() == 0));
			}
		}
	}
}
