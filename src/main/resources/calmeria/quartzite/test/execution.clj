(ns calmeria.quartzite.test.execution)

;; How many times the job has run.
(def case5-runs (atom 0))

(defn case5-execute [this ctx]
  (swap! case5-runs inc))
