#!/bin/sh
# Starts the runtime service of the runtime home this script is in (the project folder, built with
# mvn verify): run_service.sh [host port service user [password]]. What the arguments leave out is
# read from the first line of standard input: "host port service user password", or the password.
# ORACLE_STANDIN_DIR, when set, names the database stand-in's folder; OCM_HOME the change-management
# client's home (its bin/oratclsh), for upgrade deployments.
RTHOME=$(cd "$(dirname "$0")/../../.." && pwd)
exec java ${ORACLE_STANDIN_DIR:+-Doracle.standin.dir=$ORACLE_STANDIN_DIR} ${OCM_HOME:+-DOCM_HOME=$OCM_HOME} \
  -cp "$RTHOME/target/classes:$RTHOME/target/lib/*" oracle.wh.runtime.platform.service.Service "$@"
