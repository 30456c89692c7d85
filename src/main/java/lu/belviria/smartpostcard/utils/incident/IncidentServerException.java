package lu.belviria.smartpostcard.utils.incident;

/**
 * Custom Exception carrying the incident returned by the server
 * 
 */
public class IncidentServerException extends Exception {

	/**
	 * Stays null when the no-argument constructor is used.
	 */
	public IncidentServer mIncidentServer;

	public IncidentServerException() {

	}

	public IncidentServerException(IncidentServer incident) {
		mIncidentServer = incident;
	}

}
