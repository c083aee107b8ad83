-- Builds src/main/assets/ecohatchery, the app's preloaded lookup database, from the lookup tables
-- of the shop server replacement (stubs/data/*.csv; the real shop server cannot be had).
-- Run from the project folder:
--   rm -f src/main/assets/ecohatchery && sqlite3 src/main/assets/ecohatchery < stubs/data/make_asset.sql
-- The tables are created with DBAdapter's own CREATE statements, and user_version is DBAdapter's
-- DATABASE_VERSION (1), so the app's open helper opens the copy without creating them again.
PRAGMA page_size=1024;
CREATE TABLE lbult (i integer PRIMARY KEY AUTOINCREMENT,ftype Varchar,bulbstyle Varchar,bulbtype Varchar,basetype Varchar,min_watt float,max_watt float,brightness Varchar,dimmeable Varchar,way Varchar,replacement Varchar,comments text);
CREATE TABLE replacement (i integer PRIMARY KEY AUTOINCREMENT,ID Varchar,description Varchar,type text,bulbtype Varchar,wattage float,heatindex integer,basetype Varchar,dimmeable Varchar,way Varchar,mol float,price float,lifetime integer,energystar Varchar,oldlifetime integer,oldprice float,specbrand text,specbulbtype Varchar,specincandequiv Varchar,speclumens Varchar,specvolts float,specmol Varchar,image Varchar);
CREATE TABLE shoppingcart (i integer PRIMARY KEY AUTOINCREMENT,ID Varchar,fixturetype Varchar,bulbstyle Varchar,basetype Varchar,features text,wattage float,usage integer,bulbquantity int,location Varchar,investmentvalue float,totalbulbcost float,lifetimesavings integer,energysaving integer,co2saving integer);
-- The CSVs as served (comment lines dropped); their header line names the columns.
.mode csv
.import '|grep -v "^#" stubs/data/replacementbulb.csv' csv_lbult
.import '|grep -v "^#" stubs/data/bulbdetail.csv' csv_bulbdetail
-- Same columns as CsvParser stores them.
INSERT INTO lbult (ftype,bulbstyle,bulbtype,basetype,min_watt,max_watt,brightness,dimmeable,way,replacement,comments)
  SELECT ftype,bulbstyle,bulbtype,basetype,min_watt,max_watt,brightness,dimmeable,way,replacement,comments FROM csv_lbult;
INSERT INTO replacement (ID,description,type,bulbtype,wattage,heatindex,basetype,dimmeable,way,mol,price,lifetime,energystar,oldlifetime,oldprice,specbrand,specbulbtype,specincandequiv,speclumens,specvolts,specmol,image)
  SELECT ID,"Desc",type,Bulbtype,wattage,heatindex,basetype,dimmable,"3way",MOL,price,lifetime,energystar,old_lifetime,old_price,Spec_Brand,Spec_Bulb,Spec_Incand,Spec_Lumens,Spec_Volts,Spec_MOL,Image FROM csv_bulbdetail;
DROP TABLE csv_lbult;
DROP TABLE csv_bulbdetail;
-- The preload is the server's data as of EcoConstants.DB_PRELOAD_DATE: two changes came later,
-- so a download (server date 20240301000000) can be seen to change something.
DELETE FROM lbult WHERE ftype='Track';
UPDATE replacement SET price=3.99 WHERE ID='CFL13A19';
PRAGMA user_version=1;
VACUUM;
