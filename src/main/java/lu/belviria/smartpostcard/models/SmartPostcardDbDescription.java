/*
 * Gathers the database's table and column names as string constants, one nested class per table.
 * Each class gives the bare table name in table_name and every column as a table-qualified name.
 * This lets queries that join tables use the column constants without ambiguous names.
 */
package lu.belviria.smartpostcard.models;

public class SmartPostcardDbDescription {

	/**
	 * Android's SQLite layer creates this table itself to record the database locale.
	 */
	public static final class Android_metadata {

		public static final String	table_name	= "android_metadata";

		public final static String	locale		= "android_metadata.locale";

	}

	public static final class Card {

		public static final String	table_name			= "Card";

		/**
		 * Each column constant carries its table prefix, so it fits select lists, joins and where
		 * clauses directly. Where a bare column name is needed, only the part after the dot
		 * applies.
		 */
		public final static String	_id					= "Card._id";
		public final static String	server_id			= "Card.server_id";
		public final static String	message				= "Card.message";
		public final static String	transforms			= "Card.transforms";
		public final static String	matrix				= "Card.matrix";
		public final static String	paid				= "Card.paid";
		public final static String	saved_picture_path	= "Card.saved_picture_path";
		public final static String	source_picture_path	= "Card.source_picture_path";
		public final static String	sended_date			= "Card.sended_date";
		public final static String	saved				= "Card.saved";
		public final static String	saved_date			= "Card.saved_date";

	}

	public static final class Recipient {

		public static final String	table_name		= "Recipient";

		public final static String	_id				= "Recipient._id";
		public final static String	first_name		= "Recipient.first_name";
		public final static String	last_name		= "Recipient.last_name";
		public final static String	society			= "Recipient.society";
		public final static String	street			= "Recipient.street";
		public final static String	number			= "Recipient.number";
		public final static String	box				= "Recipient.box";
		public final static String	country			= "Recipient.country";
		public final static String	zip				= "Recipient.zip";
		public final static String	city			= "Recipient.city";
		public final static String	state			= "Recipient.state";
		public final static String	last_used_date	= "Recipient.last_used_date";

	}

	public static final class Relcarddest {

		public static final String	table_name	= "relcarddest";

		public final static String	_id			= "relcarddest._id";
		public final static String	id_card		= "relcarddest.id_card";
		public final static String	id_dest		= "relcarddest.id_dest";

	}

	public static final class Zipcode {

		/**
		 * Table names differ in case, such as Zipcode here and relcarddest. Since each constant is
		 * spelled exactly as written, it should be used instead of retyping the name.
		 */
		public static final String	table_name	= "Zipcode";

		public final static String	_id			= "Zipcode._id";
		public final static String	code		= "Zipcode.code";
		public final static String	city		= "Zipcode.city";

	}

	public static final class Country {

		public static final String	table_name	= "Country";

		public final static String	_id			= "Country._id";
		public final static String	name_nl		= "Country.name_nl";
		public final static String	name_fr		= "Country.name_fr";
		public final static String	name_de		= "Country.name_de";
		public final static String	name_en		= "Country.name_en";
		public final static String	name_lb		= "Country.name_lb";
		public final static String	iso			= "Country.iso";
		public final static String	state		= "Country.state";

	}

}
