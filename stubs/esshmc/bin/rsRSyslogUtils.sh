#!/bin/bash
# Stands in for the console's script /opt/esshmc/bin/rsRSyslogUtils.sh. It keeps the syslog servers
# and the TLS setting the console would apply in plain files under $ESSHMC_STUB_DIR (default
# /var/esshmc/stub): rsyslog.servers (name|addr|port|state|protocol|type per line), rsyslog.tls and
# the certificates given. Reconfiguring and restarting rsyslog itself is not done.
# Exit codes: 100 bad arguments, 101 name already there (add) or not there (modify, remove),
# 102 no state, 103 eight servers already.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}; S=$D/rsyslog.servers; T=$D/rsyslog.tls
mkdir -p "$D" && touch "$S" && exec 9>>"$S" && flock 9 || exit 102
op=$1; shift; declare -A a
while [ $# -gt 0 ]; do [[ $1 == --* && $# -ge 2 ]] || exit 100; a[${1#--}]=$2; shift 2; done
bad() { # checks the given fields: exit 100 on a malformed value
	[[ -z ${a[name]+x} || ${a[name]} =~ ^[^|=,[:space:]]+$ ]] && [[ -z ${a[addr]+x} || ${a[addr]} =~ ^[^|=[:space:]]+$ ]] &&
	[[ -z ${a[port]+x} || ( ${a[port]} =~ ^[1-9][0-9]{0,4}$ && ${a[port]} -le 65535 ) ]] &&
	[[ -z ${a[state]+x} || ${a[state]} =~ ^(active|inactive)$ ]] && [[ -z ${a[protocol]+x} || ${a[protocol]} =~ ^(tcp|tls)$ ]] &&
	[[ -z ${a[type]+x} || ${a[type]} =~ ^(all|(audit|message|event)(,(audit|message|event))*)$ ]] || exit 100; }
has() { awk -F'|' -v n="${1,,}" 'tolower($1)==n{f=1} END{exit !f}' "$S"; }
case $op in
--addServer) bad; for k in name addr port state protocol type; do [ -n "${a[$k]}" ] || exit 100; done
	has "${a[name]}" && exit 101; [ $(wc -l < "$S") -ge 8 ] && exit 103
	echo "${a[name]}|${a[addr]}|${a[port]}|${a[state]}|${a[protocol]}|${a[type]}" >> "$S";;
--modifyServer) bad; [ -n "${a[name]}" ] || exit 100; has "${a[name]}" || exit 101
	awk -F'|' -v OFS='|' -v n="${a[name],,}" -v ad="${a[addr]}" -v p="${a[port]}" -v s="${a[state]}" -v pr="${a[protocol]}" -v t="${a[type]}" \
		'tolower($1)==n{if(ad!="")$2=ad; if(p!="")$3=p; if(s!="")$4=s; if(pr!="")$5=pr; if(t!="")$6=t} {print}' "$S" > "$S.new" && cat "$S.new" > "$S" && rm "$S.new";;
--removeServer) [ -n "${a[name]}" ] || exit 100; rc=0
	for n in ${a[name]//,/ }; do has "$n" || rc=101; done
	awk -F'|' -v l=",${a[name],,}," 'index(l, "," tolower($1) ",")==0' "$S" > "$S.new" && cat "$S.new" > "$S" && rm "$S.new"; exit $rc;;
--queryServer) while IFS='|' read -r n ad p s pr t; do
		[ -z "${a[name]}" ] || [[ ,${a[name],,}, == *,"${n,,}",* ]] || continue
		on=N; [ "$s" = active ] && timeout 1 bash -c ': > "/dev/tcp/$0/$1"' "$ad" "$p" 2>/dev/null && on=Y
		printf 'NAME=%s\nIP=%s\nPORT=%s\nSTATE=%s\nONLINE=%s\nPROTOCOL=%s\nTYPE=%s\n' "$n" "$ad" "$p" "$s" "$on" "$pr" "$t"
	done < "$S";;
--queryTLS) cat "$T" 2>/dev/null || echo disabled;;
--configureTLS) for k in cacert hmccert hmckey; do [ -z "${a[$k]+x}" ] || [ -r "${a[$k]}" ] || exit 100; done
	for k in cacert hmccert hmckey; do [ -z "${a[$k]}" ] || cp "${a[$k]}" "$D/syslog-$k.pem" || exit 102; done
	[ -s "$D/syslog-cacert.pem" ] || exit 100; echo enabled > "$T";;
--disableTLS) echo disabled > "$T";;
--restartService) ;;
*) exit 100;;
esac
