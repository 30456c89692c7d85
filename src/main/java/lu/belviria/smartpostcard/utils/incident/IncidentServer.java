/*
 * Holds one incident record that Gson builds from the service's JSON and that Android components
 * can pass between one another as a Parcelable. By default Gson matches JSON keys to these field
 * names, so renaming a field changes which key fills it. Values are written by writeToParcel and
 * read back by the Parcel constructor. Both must handle the same nine values in the same order.
 * The platform calls CREATOR to rebuild an instance from a parcel.
 */
package lu.belviria.smartpostcard.utils.incident;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class used to get an Incident througt the webservices
 * 
 */
public class IncidentServer implements Parcelable {

	private int nb_calls;
	private int id;
	private String project;
	private String lang;
	private String message;
	private boolean force;
	private boolean enabled;
	private String created_at;
	private String updated_at;

	/**
	 * A Parcel carries no field names, so this reads the values in exactly the order writeToParcel
	 * writes them. Changing one side without the other shifts values into the wrong fields.
	 */
	public IncidentServer(Parcel in) {
		nb_calls = in.readInt();
		id = in.readInt();
		project = in.readString();
		lang = in.readString();
		message = in.readString();
		// Booleans travel as ints. writeToParcel writes 1 or 0, and any positive value reads back
		// as true.
		force = in.readInt() > 0 ? true : false;
		enabled = in.readInt() > 0 ? true : false;
		created_at = in.readString();
		updated_at = in.readString();
	}

	public static final Parcelable.Creator<IncidentServer> CREATOR = new Parcelable.Creator<IncidentServer>() {
		public IncidentServer createFromParcel(Parcel in) {
			return new IncidentServer(in);
		}

		public IncidentServer[] newArray(int size) {
			return new IncidentServer[size];
		}
	};

	public String getCreated_at() {
		return created_at;
	}

	public int getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}

	public String getMessage() {
		return message;
	}

	public int getNb_calls() {
		return nb_calls;
	}

	public String getProject() {
		return project;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isForce() {
		return force;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNb_calls(int nb_calls) {
		this.nb_calls = nb_calls;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that no special objects, such as file descriptors, are flattened
		// into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(nb_calls);
		out.writeInt(id);
		out.writeString(project);
		out.writeString(lang);
		out.writeString(message);
		out.writeInt(force ? 1 : 0);
		out.writeInt(enabled ? 1 : 0);
		out.writeString(created_at);
		out.writeString(updated_at);
	}

}
