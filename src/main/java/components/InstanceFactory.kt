package components

import camera.ValueContainer

/** Creates a component's instance from the container. */
interface InstanceFactory {
    /**
     * Dependencies come from the container by type; null is a valid result.
     */
    fun create(container: ValueContainer): Any?
}
