/*
 * Stand-in for the platform's unchecked exception: an error code and the arguments that
 * describe the failure, whose text makes up the message.
 */
package kd.bos.exception;

import java.util.Arrays;
import java.util.stream.Collectors;

public class KDException extends RuntimeException {
    public KDException(BosErrorCode errorCode, Object[] args) {
        super(errorCode + ": " + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(" ")));
    }
}
