#!/bin/bash
# Stands in for the network analysis script /opt/essni/bin/niNetworkAnalysis.sh <address>... that
# the servers run toward a node or client they cannot reach. It pings each address once and prints
# whether it answered. Exit codes: 0 all answered, 1 one did not, 100 no address given.
[ $# -ge 1 ] || exit 100; rc=0
for a in "$@"; do
	if ping -c 1 -W 2 "$a" > /dev/null 2>&1; then echo "$a answers"; else echo "$a does not answer"; rc=1; fi
done
exit $rc
