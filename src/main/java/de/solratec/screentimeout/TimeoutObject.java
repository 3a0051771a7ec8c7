package de.solratec.screentimeout;

/**
 * One selectable timeout: a duration in whole seconds plus its display position, matching one row
 * of the timeouts table.
 */
public class TimeoutObject {
	
	private int TimeoutSec;
	private int pos;
	
	public int getTimeoutSec() {
		return TimeoutSec;
	}
	public void setTimeoutSec(int timeoutSec) {
		TimeoutSec = timeoutSec;
	}
	public int getTimeoutMS(){
		return TimeoutSec * 1000;
	}
	/**
	 * Integer division truncates, so 1500 ms is stored as 1 s.
	 */
	public void setTimeoutMS(int timeoutMS){
		setTimeoutSec(timeoutMS / 1000);
	}
	public String toString(){
		return "Timeout: " + getShowTime(getTimeoutSec());
	}
	
	/**
	 * Below 60 s (negatives included) shows seconds only, up to 3599 shows minutes and seconds,
	 * and up to 86400 shows hours. Anything larger shows the disabled text. Example: 3725 gives "1
	 * h 2 m 5 s".
	 */
	public static String getShowTime(int timeoutSec){
		String Name = "";
		if(timeoutSec < 60){
			//nur Sekunden
			Name = timeoutSec + " s";
		}
		else if(timeoutSec >= 60 && timeoutSec < 3600){
			//Minuten + Sekunden
			int s = timeoutSec;
			int h = s / 3600;
			s-=h*3600;
			int m = s/60;
			s-=m*60;
			if(m > 0){
				if(s > 0){
					Name= m + " m " + s + " s";
				}
				else {
					Name= m + " m";
				}
			}
			else{
				Name= s +" s";
			}
		}
		else if(timeoutSec >= 3600 && timeoutSec <= 86400){
			//Stunden + Minuten + Sekunden
			int s = timeoutSec;
			int h = s / 3600;
			s-=h*3600;
			int m = s/60;
			s-=m*60;
			if(h > 0){
				if(s > 0){
					Name= h + " h " + m + " m " + s + " s";
				}
				else{
					if(m > 0 && s == 0){
						Name= h + " h " + m + " m";
					}
					else if(m == 0 && s == 0){
						Name= h + " h";
					}
				}
			}
			else{
				if(m > 0){
					if(s > 0){
						Name= m + " m " + s + " s";
					}
					else{
						Name= m + " m";
					}
				}
				else{
					Name= s + " s";
				}
			}
		}
		else
		{
			Name = App.getContext().getString(R.string.disabled);
		}
		return Name;
		
	}
	
	/**
	 * Spaltet die Zeit auf in die einzelne werte.
	 * Used to parse the time to an string representation
	 * @param timeoutSec
	 * @param mode (0 = Stunden; 1 = Minuten; 2 = Sekunden)
	 * @return the selected part of the time, or an empty string for an unknown mode
	 */
	public static String getDetailedTime(int timeoutSec, int mode){
		// Example: 3725 gives "1", "2" and "5" for modes 0, 1 and 2. Hours are not capped at 24.
		String Value="";
		int s = timeoutSec;
		int h = s / 3600;
		s-=h*3600;
		int m = s/60;
		s-=m*60;
		
		switch (mode) {
		case 0:
			Value=h+"";//Hour
			break;
		case 1:
			Value=m+"";//Minutes
			break;
		case 2:
			Value=s+"";//Seconds
			break;

		default:
			break;
		}
		
		return Value;
	}
	
	/**
	 * 
	 * @return position of an Object
	 */
	public int getPos() {
		return pos;
	}
	/**
	 * sets the position of a specific object
	 * @param pos
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}
	
}
