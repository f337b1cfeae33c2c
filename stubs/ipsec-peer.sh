#!/bin/bash
# Stands in for the far end of the console's IPSec connections: the support centre's VPN gateway
# (the remote support connection of src/main/config/ipsec.conf) and the remote site of a
# connection made through the domain service. A strongSwan responder of its own runs in network
# and mount namespaces of its own, reached over a veth pair: this machine gets 192.0.2.1, the far
# end 192.0.2.2. The far end authenticates itself with the key this machine's /etc/ipsec.secrets
# shares with 192.0.2.2; it takes the console with that key or with one of the certificates given
# to "start" (trusted as they are). Its state is under $IPSEC_PEER_DIR.
# usage (as root): ipsec-peer.sh start [certificate...] | stop
D=${IPSEC_PEER_DIR:-/var/esshmc/stub/ipsec-peer}
case $1 in
start) shift
	rm -rf "$D" && mkdir -p "$D"/ipsec.d/cacerts "$D"/ipsec.d/certs "$D"/ipsec.d/private || exit 1
	for c in "$@"; do cp "$c" "$D"/ipsec.d/cacerts/ || exit 1; done
	sed -n 's/^.*192\.0\.2\.2 *: *PSK/: PSK/p' /etc/ipsec.secrets > "$D"/ipsec.secrets
	printf 'conn %%default\n\tkeyexchange=ikev2\n\tleft=192.0.2.2\n\tleftauth=psk\n\tright=%%any\n\tauto=add\n' > "$D"/ipsec.conf
	printf 'conn psk\n\trightauth=psk\nconn cert\n\trightauth=pubkey\n' >> "$D"/ipsec.conf
	unshare -n -m --propagation private sh -c 'for f in ipsec.conf ipsec.secrets ipsec.d; do mount --bind "$0/$f" /etc/$f; done
		mount -t tmpfs tmpfs /run && while ! ip link set eth0 up 2>/dev/null; do sleep 0.1; done && ip link set lo up &&
		ip addr add 192.0.2.2/24 dev eth0 && exec ipsec start --nofork' "$D" > "$D"/out 2>&1 &
	echo $! > "$D"/pid; sleep 0.2
	ip link add ipsecpeer type veth peer name eth0 netns $! && ip addr add 192.0.2.1/24 dev ipsecpeer && ip link set ipsecpeer up || exit 1
	for i in $(seq 50); do grep -q 'charon.*started\|starter.*started' "$D"/out 2>/dev/null && sleep 0.5 && exit 0; sleep 0.1; done; exit 1;;
stop) [ -f "$D"/pid ] && nsenter -t $(cat "$D"/pid) -m -n ipsec stop > /dev/null && rm "$D"/pid;;
*) echo "usage: $0 start [certificate...] | stop" >&2; exit 2;;
esac
