package uz.yt.eimzo.dsv.server.exception;

import uz.yt.eimzo.dsv.server.annotation.EnvVar;

/**
 * An environment variable's value does not convert to its field's type.
 */
public class EnvVarFormatException extends Exception {

    private final EnvVar envVar;

    public EnvVarFormatException(EnvVar envVar, Throwable cause) {
        super(envVar.name(), cause);
        this.envVar = envVar;
    }

    public EnvVar getEnvVar() {
        return envVar;
    }

}
