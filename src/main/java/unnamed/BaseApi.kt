package unnamed

/**
 * Common base of the app's Retrofit interfaces for the gateway ([ApiService2]); it declares no
 * endpoint of its own.
 */
interface BaseApi
