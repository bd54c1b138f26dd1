package com.amazonaws.cloudhsm.jce.provider;

/**
 * Holds the algorithm, mode, padding and service type components from which a transformation
 * string is built, together with the implementing service class.
 * Not all combinations of the enums correspond to valid transformations.
 */
class CoreTransformation extends SupportedTransformation {

    /** Algorithm component of transformation. */
    protected final Algorithm algorithm;
    /** Mode component of transformation. */
    protected final Mode mode;
    /** Padding component of transformation. */
    protected final Padding padding;
    /** Service type component of transformation. */
    protected final ServiceType serviceType;
    /** Service implementation corresponding to the transformation. */
    protected final Class<?> serviceImplementation;

    protected CoreTransformation(final Algorithm algorithm,
                                 final Mode mode,
                                 final Padding padding,
                                 final ServiceType serviceType,
                                 final Class<?> serviceImplementation) {
        this.algorithm = algorithm;
        this.mode = mode;
        this.padding = padding;
        this.serviceType = serviceType;
        this.serviceImplementation = serviceImplementation;
    }

    /**
     * Builds the transformation string "serviceType.algorithm[/mode[/padding]]" from the internal enum fields.
     *
     * @return corresponding transformation string.
     */
    @Override
    public String getTransformationString() {
        StringBuilder sb = new StringBuilder();
        sb.append(serviceType.toString());
        sb.append(".");
        sb.append(algorithm.toString());

        if (mode != Mode.NONE) {
            sb.append("/").append(mode.toString());
            if (padding != Padding.NONE) {
                sb.append("/").append(padding.toString());
            }
        }

        return sb.toString();
    }

    @Override
    protected Class<?> getServiceImplementation() {
        return serviceImplementation;
    }
}
