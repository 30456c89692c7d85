CREATE TABLE Card (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	server_id TEXT,
	message TEXT,
	transforms BLOB,
	matrix TEXT,
	paid INTEGER NOT NULL DEFAULT 0,
	saved_picture_path TEXT,
	source_picture_path TEXT,
	sended_date INTEGER NOT NULL DEFAULT 0,
	saved INTEGER NOT NULL DEFAULT 0,
	saved_date INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE Recipient (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	first_name TEXT,
	last_name TEXT,
	society TEXT,
	street TEXT,
	number TEXT,
	box TEXT,
	country TEXT,
	zip TEXT,
	city TEXT,
	state TEXT,
	last_used_date INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE relcarddest (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	id_card INTEGER NOT NULL,
	id_dest INTEGER NOT NULL
);
CREATE INDEX relcarddest_card ON relcarddest (id_card);
CREATE TABLE Zipcode (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	code INTEGER,
	city TEXT
);
CREATE TABLE Country (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name_nl TEXT,
	name_fr TEXT,
	name_de TEXT,
	name_en TEXT,
	name_lb TEXT,
	iso TEXT NOT NULL,
	state INTEGER NOT NULL DEFAULT 0
);
