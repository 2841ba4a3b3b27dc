package builders

/** The result of a sign-in. */
class SignInResult(val user: String?)
