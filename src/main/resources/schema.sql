create table t_mon_transaction_bei (fid bigint primary key, forgid bigint);
create table t_cas_bankjournal (fid bigint primary key, forgid bigint);
create table t_cas_bankjournal_e (fid bigint primary key, fislargeamount char(1), fissensitive char(1), fisattention char(1), fisdoubt char(1));
