#!/bin/bash
# Stands in for the console's script /opt/esshmc/bin/QueryStatesaveOdd.sh <cpss|odd>. It prints the
# status OffloadStatesaveOdd.sh keeps for statesaves (cpss) or ODD dumps (odd) in
# $ESSHMC_STUB_DIR/dump.<type>.status (default /var/esshmc/stub): -1 offloading, 0 done (or none
# asked for), -2 failed (also an offload whose process is gone). Exit 100 (no output) on bad arguments.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}
[[ $# -eq 1 && $1 =~ ^(cpss|odd)$ ]] || exit 100
{ read -r s p < "$D/dump.$1.status"; } 2>/dev/null || s=0
[[ $s == -1 ]] && ! kill -0 "$p" 2>/dev/null && s=-2; echo "$s"
