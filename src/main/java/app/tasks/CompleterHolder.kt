package app.tasks

import futures.ResultCompleter

/** Holds a completer until it is used. */
class CompleterHolder(var completer: ResultCompleter?)
