-- Database and table read and written by SwingDemo26; safe to run again.
-- Usage: psql -h localhost -U postgres -f src/main/resources/schema.sql
SELECT 'CREATE DATABASE pippo' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'pippo')\gexec
\c pippo
CREATE TABLE IF NOT EXISTS utenti (
	id serial PRIMARY KEY,
	nome text,
	cognome text,
	email text
);
