package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.Connection;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderInitializationException;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Optional;

class ConnectionManager {

    /** Logger. */
    private static final CloudHsmLogger logger = new CloudHsmLogger(
            MethodHandles.lookup().lookupClass());

    /** Underlying Connection instance. */
    private Optional<Connection> connection = Optional.empty();

    /**
     * Constructor.
     * @param configPath path of the config passed in with CloudHsmProvider.
     * @throws IOException if any error was encountered while creating a Connection.
     * @throws ProviderInitializationException if any error was encountered while creating a Connection.
     */
    ConnectionManager(final Optional<String> configPath) throws IOException, ProviderInitializationException {

        // Run the startup sequence
        this.initCore(configPath);
    }

    /**
     * This is run to initialize the underlying Connection data structure.
     * @param configPath path of the config passed in with CloudHsmProvider.
     * @throws ProviderInitializationException if any error was encountered in initializing the Connection.
     * @throws IOException if any error was encountered in initializing the Connection.
     */
    private synchronized void initCore(final Optional<String> configPath)
            throws IOException, ProviderInitializationException {
        logger.debug("Initializing Core");

        if (!connection.isPresent()) {
            logger.debug("No existing connection found. Creating new connection");
            try {
                final Connection conn = new Connection(configPath);
                this.connection = Optional.of(conn);
            } catch (InternalException | ProviderException | ProviderInitializationException e) {
                // propagate these exception types as-is
                throw e;
            } catch (Exception e) {
                // handle any other exception type as internal errors
                throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, e);
            }
        }
    }

    /**
     * Borrows an operation context from the underlying Connection.
     * @return OperationContext object.
     */
    OperationContext startOperation() {
        logger.trace("Calling borrowSession");
        try {
            return this.connection.get().borrowOperationContext();
        } catch (Exception e) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, e);
        }
    }

    /**
     *  Returns an operation context to the underlying Connection.
     *  @param context OperationContext object.
     */
    void endOperation(final Optional<OperationContext> context) {
        logger.trace("Calling returnSession");
        OperationContext operationContext = context.orElseThrow(()
                -> new IllegalStateException(ErrorMessages.OPERATION_CONTEXT_CALL_NULL_WHEN_RETURNING_TO_POOL.getMessage()));
        try {
            this.connection.get().returnOperationContext(operationContext);
        } catch (Exception e) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, e);
        }
    }

    /**
     * Gets the underlying Connection instance.
     * @return Optional<Connection> containing the Connection instance if present, Optional.empty if not.
     */
    Optional<Connection> getConnection() {
        return connection;
    }
}
