-- Tables and the pkg_sest functions that the time-series code reads and writes (PostgreSQL).
DROP SCHEMA IF EXISTS pkg_sest CASCADE;
DROP TABLE IF EXISTS run_time, missing_value, observation, sets_series, series;
DROP FUNCTION IF EXISTS to_number(text);

CREATE TABLE series (
  id integer PRIMARY KEY,
  granul integer NOT NULL,
  norm integer NOT NULL DEFAULT 0,
  dt_fst timestamp NOT NULL,
  dt_lst timestamp NOT NULL,
  label01 varchar(100),
  src_pk integer,
  align integer NOT NULL DEFAULT 0,
  cat01 integer,
  cat02 integer,
  cat04 integer,
  has_rmv integer NOT NULL DEFAULT 0,
  no_ref integer NOT NULL DEFAULT 3
);

CREATE TABLE sets_series (
  src_set integer NOT NULL,
  src_series integer NOT NULL REFERENCES series(id),
  PRIMARY KEY (src_set, src_series)
);

-- ts is the relative timestamp, slot times granul; val is NULL at a missing slot
CREATE TABLE observation (
  series_id integer NOT NULL REFERENCES series(id),
  ts integer NOT NULL,
  val numeric,
  PRIMARY KEY (series_id, ts)
);

-- recovered values of one missing slot, one column per method; rmv_val is the original of a
-- removed value
CREATE TABLE missing_value (
  series_id integer NOT NULL REFERENCES series(id),
  add_dt date,
  dt date,
  ts integer NOT NULL,
  norm integer NOT NULL,
  val01 numeric, val02 numeric, val03 numeric, val04 numeric, val05 numeric, val06 numeric,
  info05_01 varchar(400), info05_02 varchar(400),
  info06_01 varchar(400), info06_02 varchar(400),
  rmv_val numeric,
  PRIMARY KEY (series_id, norm, ts)
);

CREATE TABLE run_time (
  series_id integer NOT NULL,
  method varchar(10) NOT NULL,
  exec_time bigint,
  no_iter integer,
  ref_no integer
);

CREATE FUNCTION to_number(text) RETURNS numeric
  LANGUAGE sql IMMUTABLE AS $$ SELECT $1::numeric $$;

CREATE SCHEMA pkg_sest;

CREATE FUNCTION pkg_sest.get_length(p_id integer) RETURNS integer
  LANGUAGE sql AS $$ SELECT count(*)::integer FROM observation WHERE series_id = p_id $$;

CREATE FUNCTION pkg_sest.load_series(p_id integer) RETURNS numeric[]
  LANGUAGE sql AS $$
    SELECT coalesce(array_agg(val ORDER BY ts), '{}') FROM observation WHERE series_id = p_id $$;

CREATE FUNCTION pkg_sest.load_mv_indexes(p_id integer) RETURNS numeric[]
  LANGUAGE sql AS $$
    SELECT coalesce(array_agg(ts::numeric ORDER BY ts), '{}')
    FROM observation WHERE series_id = p_id AND val IS NULL $$;

-- the first missing slot of each run of missing slots
CREATE FUNCTION pkg_sest.load_mv_blocks(p_id integer) RETURNS numeric[]
  LANGUAGE sql AS $$
    SELECT coalesce(array_agg(ts::numeric ORDER BY ts), '{}')
    FROM (SELECT ts, val, lag(val) OVER w AS prev_val, row_number() OVER w AS n
          FROM observation WHERE series_id = p_id WINDOW w AS (ORDER BY ts)) o
    WHERE val IS NULL AND (prev_val IS NOT NULL OR n = 1) $$;

CREATE FUNCTION pkg_sest.get_mvs(p_id integer, p_norm integer, p_align integer) RETURNS numeric[]
  LANGUAGE sql AS $$
    SELECT coalesce(array_agg(ARRAY[ts, val01, val02, val03, val04, val05, val06] ORDER BY ts), '{}')
    FROM missing_value WHERE series_id = p_id AND norm = p_norm $$;

CREATE FUNCTION pkg_sest.get_rvs(p_id integer, p_norm integer) RETURNS numeric[]
  LANGUAGE sql AS $$
    SELECT coalesce(array_agg(ARRAY[ts, rmv_val] ORDER BY ts), '{}')
    FROM missing_value WHERE series_id = p_id AND norm = p_norm AND rmv_val IS NOT NULL $$;
