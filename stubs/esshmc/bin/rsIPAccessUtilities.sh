#!/bin/bash
# Stands in for the console's script /opt/esshmc/bin/rsIPAccessUtilities.sh. It keeps the IP access
# rules the console would apply to its firewall in the plain file $ESSHMC_STUB_DIR/ipaccess.state
# (default /var/esshmc/stub), in the form "-l" lists them; the firewall itself is not touched.
# Exit codes: 100 bad arguments, 101 an address or port to remove is not configured, 102 no state.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}; F=$D/ipaccess.state
mkdir -p "$D" && touch "$F" && exec 9>>"$F" && flock 9 || exit 102
declare -A v; now=$(date +%s); rc=0
while IFS='=' read -r k x; do [ -n "$k" ] && v[$k]=$x; done < "$F"
for k in "${!v[@]}"; do # status changes whose delay has passed take effect
	[[ $k == pending_* && ${v[$k]%%:*} -le $now ]] && { v[${k#pending_}]=${v[$k]#*:}; unset "v[$k]"; }; done
save() { { for k in eth1_status_in eth1_status_out eth2_status_in eth2_status_out; do echo "$k=${v[$k]:-disabled}"; done
	for k in eth1_in eth1_out eth2_in eth2_out; do [ -z "${v[$k]}" ] || echo "$k=${v[$k]}"; done
	echo "allow_suspend=${v[allow_suspend]:-no}"; echo "suspended=${v[suspended]:-no}"
	for k in "${!v[@]}"; do [[ $k != pending_* ]] || echo "$k=${v[$k]}"; done; } > "$F" || exit 102; }
ip='((25[0-5]|2[0-4][0-9]|[01]?[0-9]?[0-9])\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9]?[0-9])'
upd() { awk -v e="${v[$1]}" -v op="$op" -v l="$list" -v p="$ports" 'BEGIN { n = split(e, E, ";")
	for (i = 1; i <= n; i++) { s = E[i]; q = ""; if (j = index(s, "(")) { q = substr(s, j + 1, length(s) - j - 1); s = substr(s, 1, j - 1) }
		o[++m] = s; P[s] = q; h[s] = 1 }
	k = split(l, L, ","); rc = 0
	for (i = 1; i <= k; i++) { s = L[i]
		if (op == "-a") { if (!h[s]) { o[++m] = s; h[s] = 1 } P[s] = p }
		else if (!h[s]) rc = 101
		else if (p == "") delete h[s]
		else { split("", rm); np = split(p, X, ","); for (x = 1; x <= np; x++) rm[X[x]] = 1
			nq = split(P[s], Q, ","); r = ""; f = 0
			for (x = 1; x <= nq; x++) if (Q[x] in rm) f++; else r = r (r == "" ? "" : ",") Q[x]
			if (f < np) rc = 101; if (r == "") delete h[s]; else P[s] = r } }
	for (i = 1; i <= m; i++) if (h[o[i]]) out = out (out == "" ? "" : ";") o[i] (P[o[i]] == "" ? "" : "(" P[o[i]] ")")
	print out; exit rc }'; }
op=$1; dir=$2; shift 2
case $op in
-l) save; grep -v '^pending_' "$F"; exit 0;;
-s) [[ $dir =~ ^(enable|disable)$ ]] || exit 100; v[allow_suspend]=$([ $dir = enable ] && echo yes || echo no)
	[ $dir = enable ] || v[suspended]=no;;
-e|-d) delay=0; [[ $1 =~ ^[0-9]+$ ]] && { delay=$1; shift; };;
-a|-r) list=$1; shift; for s in ${list//,/ }; do [[ $s =~ ^$ip(-$ip|/([1-9]|[12][0-9]|3[0-2]))?$ ]] || exit 100; done
	[[ -n $list && $list != *,,* && $list != ,* && $list != *, ]] || exit 100;;
*) exit 100;;
esac
if [[ $op != -s ]]; then
	[[ $dir =~ ^(in|out|all)$ && $1 == -i && $2 =~ ^(eth1|eth2|all)$ ]] || exit 100; ifc=$2; shift 2
	[[ $op == -[ar] && $1 == -p ]] && { ports=$2; shift 2; [[ $ports =~ ^[0-9]+(,[0-9]+)*$ ]] || exit 100
		for q in ${ports//,/ }; do ((10#$q >= 1 && 10#$q <= 65535)) || exit 100; done; }
	[ $# -eq 0 ] || exit 100
	for i in $([ $ifc = all ] && echo eth1 eth2 || echo $ifc); do for d in $([ $dir = all ] && echo in out || echo $dir); do
		if [[ $op == -[ed] ]]; then val=$([ $op = -e ] && echo enabled || echo disabled); unset "v[pending_${i}_status_$d]"
			if [ $delay -gt 0 ]; then v[pending_${i}_status_$d]=$((now + delay)):$val; else v[${i}_status_$d]=$val; fi
		else nv=$(upd ${i}_$d) || rc=$?; v[${i}_$d]=$nv; fi
	done; done
fi
save; exit $rc
