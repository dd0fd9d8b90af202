/*
 * Starts the game or screen chosen by `classId` on the shared shell, so it can be posted to a
 * Handler. Several ids lead to the same lobby or solo view.
 */
package com.selmerel.app

class GamesRestartRunnable(private val shell: Games.Shell, private val classId: Int) : Runnable {
  override fun run() {
    when (classId) {
      0 -> Games.words(0, 0, shell)
      1 -> Ui.play(shell)
      2 -> Games.quizStart(shell)
      3 -> Games.sprintStart(shell)
      4 -> Games.memory(shell)
      5 -> Games.tables(shell)
      6 -> BoardGames.sudoku(shell)
      7 -> BoardGames.ttt(shell)
      8 -> MistakeAndTargetGames.mistakes(shell)
      9 -> MistakeAndTargetGames.target(shell)
      10 -> shell.s.a.openWeb("https://school.example/login")
      11, 13 -> Ui.duelLobby(shell)
      12, 17 -> Ui.solo(shell)
      14 -> {
        // `matchId` is reset before the lobby opens, unlike ids 11, 13, 15 and 16.
        Ui.matchId = 0
        Ui.duelLobby(shell)
      }
      15, 16 -> Ui.duelLobby(shell)
      else -> Ui.solo(shell)
    }
  }
}
