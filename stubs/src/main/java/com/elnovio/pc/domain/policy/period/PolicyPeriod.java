// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pc.domain.policy.period;

public class PolicyPeriod {
}
