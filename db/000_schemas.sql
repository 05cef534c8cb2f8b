-- The schemas that the program names besides public.
SET client_min_messages = warning;
CREATE SCHEMA IF NOT EXISTS uaction;
CREATE SCHEMA IF NOT EXISTS uremote;
CREATE SCHEMA IF NOT EXISTS udict;
