#!/bin/bash
# Stands in for the console's script /opt/esshmc/bin/QueryPEPackage.sh [area]. It prints the status
# GenOffloadPEPackage.sh keeps for the area (none: the general package) in
# $ESSHMC_STUB_DIR/pepkg/<area>.status (default /var/esshmc/stub): -1 gathering, 0 done (or none
# asked for), -2 failed (also a gathering whose process is gone), -3 nothing to gather.
# Exit 100 (and no output) on bad arguments.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}/pepkg; a=${1:-general}
[[ $# -le 1 && $a =~ ^(general|essni|easyTierTraces|easyTierLogs|panics|longIO)$ ]] || exit 100
{ read -r s p < "$D/$a.status"; } 2>/dev/null || s=0
[[ $s == -1 ]] && ! kill -0 "$p" 2>/dev/null && s=-2; echo "$s"
