/*
 * Thrown by EnvVarConfig.pickAll for a required variable that is unset or empty; its message is
 * the variable name.
 */
package uz.yt.eimzo.dsv.server.exception;

import uz.yt.eimzo.dsv.server.annotation.EnvVar;

/**
 * A required environment variable is not set.
 */
public class EnvVarNotDefinedException extends Exception {

    private final EnvVar envVar;

    public EnvVarNotDefinedException(EnvVar envVar) {
        super(envVar.name());
        this.envVar = envVar;
    }

    public EnvVar getEnvVar() {
        return envVar;
    }

}
