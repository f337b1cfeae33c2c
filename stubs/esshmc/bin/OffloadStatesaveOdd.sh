#!/bin/bash
# Stands in for the console's script /opt/esshmc/bin/OffloadStatesaveOdd.sh <MTMS> <dump>... The
# console sends the named dumps (all statesaves or all ODD dumps, see ListStatesaveOdd.sh) from
# /var/adm/mm ($ESSHMC_DUMP_DIR) to the support centre; this stand-in sends nothing, it reads each
# dump through and keeps the status QueryStatesaveOdd.sh prints in $ESSHMC_STUB_DIR/dump.<cpss|odd>.status
# (default /var/esshmc/stub): -1 offloading, 0 done, -2 a dump missing or unreadable.
# The caller reads no output; exit 100 on bad arguments.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}; M=${ESSHMC_DUMP_DIR:-/var/adm/mm}
[[ $# -ge 2 && $1 =~ ^[^*/]+\*([A-Za-z0-9]+)$ ]] || exit 100; shift
t=cpss; [[ $1 == *ODDdump* ]] && t=odd; st=$D/dump.$t.status
mkdir -p "$D" && echo "-1 $$" > "$st" || exit 102
for f in "$@"; do [[ $f != */* && -f $M/$f ]] && cat "$M/$f" > /dev/null 2>&1 || { echo -2 > "$st"; exit 0; }; done
echo 0 > "$st"
