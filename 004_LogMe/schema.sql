-- LogMe's tables: one row a chat message or command, time in Unix seconds.
CREATE TABLE IF NOT EXISTS chat_logs (
	username VARCHAR(32) NOT NULL,
	time BIGINT NOT NULL,
	msg TEXT NOT NULL,
	ip VARCHAR(45) NOT NULL
);

CREATE TABLE IF NOT EXISTS command_logs (
	username VARCHAR(32) NOT NULL,
	time BIGINT NOT NULL,
	msg TEXT NOT NULL,
	ip VARCHAR(45) NOT NULL
);
