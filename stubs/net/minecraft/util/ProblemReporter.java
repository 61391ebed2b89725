// Stand-in for Minecraft's ProblemReporter: the reporter that drops what it is told.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
