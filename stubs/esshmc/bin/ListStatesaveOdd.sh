#!/bin/bash
# Stands in for the console's script /opt/esshmc/bin/ListStatesaveOdd.sh <MTMS>. It lists, one name
# a line and then END, the dumps of the storage image (serial after the "*" of the MTMS) that were
# copied from its nodes to /var/adm/mm ($ESSHMC_DUMP_DIR): files whose names hold the serial and
# "cpss" (statesave) or "ODDdump" (ODD dump). Bad arguments: a line naming an Exception, exit 100.
M=${ESSHMC_DUMP_DIR:-/var/adm/mm}
[[ $# -eq 1 && $1 =~ ^[^*/]+\*([A-Za-z0-9]+)$ ]] || { echo "IllegalArgumentException: $*"; echo END; exit 100; }
shopt -s nullglob; for f in "$M"/*"${BASH_REMATCH[1]}"*; do
	[[ -f $f && ( ${f##*/} == *cpss* || ${f##*/} == *ODDdump* ) ]] && echo "${f##*/}"; done; echo END
