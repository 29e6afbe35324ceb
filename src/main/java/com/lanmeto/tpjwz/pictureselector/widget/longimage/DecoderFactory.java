package com.lanmeto.tpjwz.pictureselector.widget.longimage;

/**
 * Factory for decoders; each call to make is expected to return a fresh instance.
 */
public interface DecoderFactory<T> {
    /**
     * Produce a new instance of the {@link ImageDecoder} or {@link ImageRegionDecoder} interface.
     *
     * @return a new instance of your decoder.
     * @throws IllegalAccessException if the decoder cannot be accessed.
     * @throws InstantiationException if your decoder class cannot be instantiated.
     */
    T make() throws IllegalAccessException, InstantiationException;
}
